package cn.nortaro.newsreader.dd.model;

import cn.nortaro.mentity.annotation.Column;
import cn.nortaro.mentity.annotation.Table;

/**
 * Maps to table WebPageDigester; the empty index string declares no indexes.
 */
@Table(name = "WebPageDigester", indexes = "")
public class WebPageDigester extends BaseDomain {
	@Column(name = "Name")
	String Name;
	@Column(name = "Description")
	String Description;
	@Column(name = "Encoding")
	String Encoding;
	@Column(name = "ContentPattern")
	String ContentPattern;
	@Column(name = "ImageUrlPattern")
	String ImageUrlPattern;
	@Column(name = "ImageCaptionPattern")
	String ImageCaptionPattern;
	@Column(name = "UserAgent")
	String UserAgent;
	@Column(name = "UrlForTest")
	String UrlForTest;
	/**
	 * Primitive boolean, so an unset value reads as false.
	 */
	@Column(name = "CaptureThumbnailFromWebPage")
	boolean CaptureThumbnailFromWebPage;
	@Column(name = "DigesterType")
	String DigesterType;

	/**
	 * Not a column and never stored; it holds UI selection state for the current in-memory object
	 * only.
	 */
	boolean selected;

	/**
	 * Not a column and separate from FeedAndDigesters.Sequence; it starts at 0 and must be copied
	 * from the join row by whoever loads the digester.
	 */
	int sequence = 0;

	/**
	 * @return original value of column ContentPattern
	 */
	public String getContentPattern() {

		return ContentPattern;
	}

	/**
	 * @return original value of column Description
	 */
	public String getDescription() {

		return Description;
	}

	public String getDigesterType() {
		return DigesterType;
	}

	/**
	 * @return original value of column Encoding
	 */
	public String getEncoding() {

		return Encoding;
	}

	/**
	 * @return original value of column ImageCaptionPattern
	 */
	public String getImageCaptionPattern() {

		return ImageCaptionPattern;
	}

	/**
	 * @return original value of column ImageUrlPattern
	 */
	public String getImageUrlPattern() {

		return ImageUrlPattern;
	}

	/**
	 * @return original value of column Name, is name case sensitive?
	 */
	public String getName() {

		return Name;
	}

	/**
	 * Returns the transient in-memory sequence, not a stored value.
	 */
	public int getSequence() {
		return sequence;
	}

	/**
	 * @return original value of column UrlForTest
	 */
	public String getUrlForTest() {

		return UrlForTest;
	}

	/**
	 * @return original value of column UserAgent
	 */
	public String getUserAgent() {

		return UserAgent;
	}

	/**
	 * @return original value of column CaptureThumbnailFromWebPage
	 */
	public boolean isCaptureThumbnailFromWebPage() {

		return CaptureThumbnailFromWebPage;
	}

	public boolean isSelected() {
		return selected;
	}

	/**
	 * set value of column CaptureThumbnailFromWebPage.
	 * 
	 * @param the
	 *            value to set.
	 */
	public void setCaptureThumbnailFromWebPage(boolean captured) {
		this.CaptureThumbnailFromWebPage = captured;
	}

	/**
	 * set value of column ContentPattern.
	 * 
	 * @param the
	 *            value to set.
	 */
	public void setContentPattern(String ContentPattern) {

		this.ContentPattern = ContentPattern;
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

	public void setDigesterType(String digesterType) {
		this.DigesterType = digesterType;
	}

	/**
	 * set value of column Encoding.
	 * 
	 * @param the
	 *            value to set.
	 */
	public void setEncoding(String Encoding) {

		this.Encoding = Encoding;
	}

	/**
	 * set value of column ImageCaptionPattern.
	 * 
	 * @param the
	 *            value to set.
	 */
	public void setImageCaptionPattern(String ImageCaptionPattern) {

		this.ImageCaptionPattern = ImageCaptionPattern;
	}

	/**
	 * set value of column ImageUrlPattern.
	 * 
	 * @param the
	 *            value to set.
	 */
	public void setImageUrlPattern(String ImageUrlPattern) {

		this.ImageUrlPattern = ImageUrlPattern;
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

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	/**
	 * set value of column UrlForTest.
	 * 
	 * @param the
	 *            value to set.
	 */
	public void setUrlForTest(String UrlForTest) {

		this.UrlForTest = UrlForTest;
	}

	/**
	 * set value of column UserAgent.
	 * 
	 * @param the
	 *            value to set.
	 */
	public void setUserAgent(String UserAgent) {

		this.UserAgent = UserAgent;
	}
}
