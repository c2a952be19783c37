package cn.nortaro.newsreader.dd.model;

import android.content.Context;

import cn.nortaro.mentity.annotation.Column;
import cn.nortaro.mentity.annotation.Table;
import cn.nortaro.newsreader.dd.dao.impl.FeedAndDigestersDaoImpl;
import cn.nortaro.newsreader.dd.dao.impl.FeedCategoryDaoImpl;

import java.util.List;

/**
 * Maps to table Feed, with non-unique indexes on CategoryId, IsIconDownloaded and IsActive, so
 * lookups filtering on those columns can use an index.
 */
@Table(
		name = "Feed", 
		indexes = "[{name:'Feed_Idx01',unique:false,fields:[{field:'CategoryId'}]},"
				+ "{name:'Feed_Idx02',unique:false,fields:[{field:'IsIconDownloaded'}]}"
				+ ",{name:'Feed_Idx03',unique:false,fields:[{field:'IsActive'}]}"
				+ "]")
public class Feed extends BaseDomain {

	@Column(name = "Name")
	String Name;
	@Column(name = "Url")
	String Url;
	@Column(name = "Description")
	String Description;
	@Column(name = "CategoryId")
	int CategoryId;
	@Column(name = "ListMode")
	int ListMode;
	@Column(name = "Icon")
	String Icon;
	@Column(name = "IsIconDownloaded")
	Boolean IsIconDownloaded;
	@Column(name = "LastUpdate")
	Long LastUpdate;
	@Column(name = "DownloadLimit")
	int DownloadLimit;
	@Column(name = "ArticleLifeTime")
	int ArticleLifeTime;
	@Column(name = "FetchMode")
	String FetchMode;
	@Column(name = "Priority")
	String Priority;
	@Column(name = "IsActive")
	Boolean IsActive;
	@Column(name = "Error")
	String Error;
	@Column(name = "TemplateFile")
	String TemplateFile;
	@Column(name = "LastFeedPublishDate")
	Long LastFeedPublishDate;

	/**
	 * @return original value of column Name, is name case sensitive?
	 */
	public String getName() {

		return Name;
	}

	/**
	 * @return original value of column Url, is url case sensitive?
	 */
	public String getUrl() {

		return Url;
	}

	/**
	 * @return original value of column Description
	 */
	public String getDescription() {

		return Description;
	}

	/**
	 * @return original value of column CategoryId
	 */
	public int getCategoryId() {

		return CategoryId;
	}

	/**
	 * Opens a new DAO and queries the database on each call, so cache the result rather than
	 * calling it in a loop.
	 */
	public FeedCategory getCategory(Context context) {
		return new FeedCategoryDaoImpl(context).get(this.getCategoryId());
	}

	/**
	 * @return original value of column ListMode
	 */
	public int getListMode() {

		return ListMode;
	}

	/**
	 * @return original value of column Icon
	 */
	public String getIcon() {

		return Icon;
	}

	/**
	 * @return original value of column IsIconDownloaded
	 */
	public Boolean getIsIconDownloaded() {

		return IsIconDownloaded;
	}

	/**
	 * @return original value of column LastUpdate
	 */
	public Long getLastUpdate() {

		return LastUpdate;
	}

	/**
	 * @return original value of column DownloadLimit
	 */
	public int getDownloadLimit() {

		return DownloadLimit;
	}

	/**
	 * @return original value of column ArticleLifeTime
	 */
	public int getArticleLifeTime() {

		return ArticleLifeTime;
	}

	/**
	 * @return original value of column FetchMode
	 */
	public String getFetchMode() {

		return FetchMode;
	}

	/**
	 * @return original value of column Priority
	 */
	public String getPriority() {

		return Priority;
	}

	/**
	 * @return original value of column IsActive
	 */
	public Boolean getIsActive() {

		// A missing IsActive value counts as active, so feeds stored without the column set stay
		// visible; the getter never returns null even though the field can be.
		Boolean active = true;
		if (IsActive != null) {
			active = IsActive.booleanValue();
		}

		return active;
	}

	/**
	 * @return original value of column Error
	 */
	public String getError() {

		return Error;
	}

	/**
	 * @return original value of column TemplateFile
	 */
	public String getTemplateFile() {

		return TemplateFile;
	}

	/**
	 * @return original value of column LastFeedPublishDate
	 */
	public Long getLastFeedPublishDate() {

		return LastFeedPublishDate;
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

	/**
	 * set value of column Url.
	 * 
	 * @param the
	 *            value to set.
	 */
	public void setUrl(String Url) {

		this.Url = Url;
	}

	/**
	 * set value of column Description.
	 * 
	 * @param the
	 *            value to set.
	 */
	public void setDescription(String Description) {

		this.Description = Description;
	}

	/**
	 * set value of column CategoryId.
	 * 
	 * @param the
	 *            value to set.
	 */
	public void setCategoryId(int CategoryId) {

		this.CategoryId = CategoryId;
	}

	/**
	 * set value of column ListMode.
	 * 
	 * @param the
	 *            value to set.
	 */
	public void setListMode(int ListMode) {

		this.ListMode = ListMode;
	}

	/**
	 * set value of column Icon.
	 * 
	 * @param the
	 *            value to set.
	 */
	public void setIcon(String Icon) {

		this.Icon = Icon;
	}

	/**
	 * set value of column IsIconDownloaded.
	 * 
	 * @param the
	 *            value to set.
	 */
	public void setIsIconDownloaded(Boolean IsIconDownloaded) {

		this.IsIconDownloaded = IsIconDownloaded;
	}

	/**
	 * set value of column LastUpdate.
	 * 
	 * @param the
	 *            value to set.
	 */
	public void setLastUpdate(Long LastUpdate) {

		this.LastUpdate = LastUpdate;
	}

	/**
	 * set value of column DownloadLimit.
	 * 
	 * @param the
	 *            value to set.
	 */
	public void setDownloadLimit(int DownloadLimit) {

		this.DownloadLimit = DownloadLimit;
	}

	/**
	 * set value of column ArticleLifeTime.
	 * 
	 * @param the
	 *            value to set.
	 */
	public void setArticleLifeTime(int ArticleLifeTime) {

		this.ArticleLifeTime = ArticleLifeTime;
	}

	/**
	 * set value of column FetchMode.
	 * 
	 * @param the
	 *            value to set.
	 */
	public void setFetchMode(String FetchMode) {

		this.FetchMode = FetchMode;
	}

	/**
	 * set value of column Priority.
	 * 
	 * @param the
	 *            value to set.
	 */
	public void setPriority(String Priority) {

		this.Priority = Priority;
	}

	/**
	 * set value of column IsActive.
	 * 
	 * @param the
	 *            value to set.
	 */
	public void setIsActive(Boolean IsActive) {

		this.IsActive = IsActive;
	}

	/**
	 * set value of column Error.
	 * 
	 * @param the
	 *            value to set.
	 */
	public void setError(String Error) {

		this.Error = Error;
	}

	/**
	 * set value of column TemplateFile.
	 * 
	 * @param the
	 *            value to set.
	 */
	public void setTemplateFile(String TemplateFile) {

		this.TemplateFile = TemplateFile;
	}

	/**
	 * set value of column LastFeedPublishDate.
	 * 
	 * @param the
	 *            value to set.
	 */
	public void setLastFeedPublishDate(Long LastFeedPublishDate) {

		this.LastFeedPublishDate = LastFeedPublishDate;
	}

	/**
	 * Returns every FeedAndDigesters link whose FeedId equals this feed's id, in the chosen
	 * Sequence; a feed not yet saved gets whatever rows match its current id.
	 */
	public List<FeedAndDigesters> getWebPageDigesters(Context context) {
		FeedAndDigestersDaoImpl dao = new FeedAndDigestersDaoImpl(context);
		return dao.listByFeedId(this.getId());
	}

	public Boolean hasDigesters(Context context) {
		FeedAndDigestersDaoImpl dao = new FeedAndDigestersDaoImpl(context);
		// Only checks that at least one link row exists, stopping at the first match instead of
		// loading the whole list.
		return dao.findFirst("FeedId = ?", new String[] { String.valueOf(this.getId()) }) != null ? true
				: false;
	}

	@Override
	public String toString() {
		// Adapters and lists that call toString show the feed name, and show "null" when Name is
		// unset.
		return this.Name;
	}
}
