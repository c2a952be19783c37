/*
 * Carries a DAO action's outcome as a success flag, false until set, and an error message, null
 * until set.
 */
package cn.nortaro.mentity.util;

/**
 * Outcome of a batch DAO action.
 */
public class DaoActionResult {
	private boolean success;
	private String errorMessage;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
