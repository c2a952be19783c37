package cn.nortaro.newsreader.dd.model;

import cn.nortaro.mentity.annotation.Column;
import cn.nortaro.mentity.annotation.Table;

/**
 * A class for strong typed Domain.
 */
@Table(name = "FeedCategory", indexes = "[{name:'FeedCategory_Idx01',unique:true,fields:[{field:'Name'}]}]")
public class FeedCategory extends BaseDomain {

	@Column(name = "Name")
	String Name;
	/**
	 * Has no Column annotation, so it is never stored and is lost after a reload.
	 */
	String Icon;

	public FeedCategory() {
		super();
	}

	public FeedCategory(String name) {
		super();
		this.setName(name);
	}

	public String getIcon() {

		return Icon;
	}

	/**
	 * @return original value of column Name, is name case sensitive?
	 */
	public String getName() {

		return Name;
	}

	public void setIcon(String Icon) {

		this.Icon = Icon;
	}

	/**
	 * set value of column Name.
	 * 
	 * @param the
	 *            value to set.
	 */
	public void setName(String Name) {

		this.Name = Name;
	}
}
