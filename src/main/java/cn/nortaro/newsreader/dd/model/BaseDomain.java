package cn.nortaro.newsreader.dd.model;

import cn.nortaro.mentity.annotation.Column;
import cn.nortaro.mentity.annotation.Id;
import cn.nortaro.mentity.util.JSONHelper;
import cn.nortaro.newsreader.util.AppUtils;

/**
 * Base of the stored models: the auto-increment Id column and the JSON form used for sharing.
 */
public class BaseDomain {

	/**
	 * An Integer, so Id is null until set, and JSONHelper then leaves it out of the JSON.
	 */
	@Id
	@Column(name = "Id")
	Integer Id;

	public Integer getId() {
		return Id;
	}

	/**
	 * Takes an int, so a null Id cannot be set back through here.
	 */
	public void setId(int id) {
		Id = id;
	}

	/**
	 * @return the stored columns as a JSON object, or "" when they can't be read
	 */
	public String toJsonString() {
		try {
			return JSONHelper.toJSONObject(this).toString();
		} catch (Exception e) {
			AppUtils.logError("toJsonString", e);
			return "";
		}
	}
}
