package cn.nortaro.newsreader.dialog;

/**
 * Callbacks a dialog uses to push its result state back to the owner.
 */
public interface ResultListener {
	public void setStatusCode(int code);

	public void setEnabled(boolean enabled);

	public void setVisibility(int visibilityCode);

	public void setChecked(boolean checked);

	public void reset();

	public void refresh();
}
