/*
 * Maps one row of the Article table to fields through Column annotations, with indexes declared on
 * the Table annotation. Beyond plain accessors, it sorts media and link URLs by file extension. It
 * keeps the article's HTML body outside the database, in a file under its feed's media directory:
 * getHtml reads that file lazily into a buffer and setHtml writes it. getFeed loads the owning
 * feed through FeedDaoImpl using FeedId.
 */
package cn.nortaro.newsreader.dd.model;

import android.content.Context;

import cn.nortaro.mentity.annotation.Column;
import cn.nortaro.mentity.annotation.Table;
import cn.nortaro.newsreader.AppConfig;
import cn.nortaro.newsreader.dd.dao.impl.FeedDaoImpl;
import cn.nortaro.newsreader.util.AppUtils;

/**
 * Declares seven non-unique indexes: single-column ones on FeedId, IsHtmlDownloaded,
 * IsImageDownloaded, IsThumbnailDownloaded, CreatedDate and PublishDate, plus a composite on
 * FeedId then Title; IsMediaContentDownloaded has no index.
 */
@Table(name="Article",indexes="[{name:'Article_Idx01',unique:false,fields:[{field:'FeedId'}]},{name:'Article_Idx02',unique:false,fields:[{field:'IsHtmlDownloaded'}]},{name:'Article_Idx03',unique:false,fields:[{field:'IsImageDownloaded'}]},{name:'Article_Idx04',unique:false,fields:[{field:'IsThumbnailDownloaded'}]},{name:'Article_Idx05',unique:false,fields:[{field:'CreatedDate'}]},{name:'Article_Idx06',unique:false,fields:[{field:'PublishDate'}]},{name:'Article_Idx07',unique:false,fields:[{field:'FeedId'}, {field:'Title'}]}]")
public class Article extends BaseDomain
{
    /**
     * Primitive int, so an unset value is 0 rather than null, unlike the boxed Long and Boolean
     * columns, which stay null until set.
     */
    @Column(name="FeedId")
    int FeedId;
    
    @Column(name="Title")
    String Title;

    @Column(name="Description")
    String Description;
    
    @Column(name="ThumbnailUrl")
    String ThumbnailUrl;
    
    @Column(name="ThumbnailDescription")
    String ThumbnailDescription;
    
    @Column(name="MediaContentUrl")
    String MediaContentUrl;
    
    /**
     * Primitive like ThumbnailSize, so it reads 0 until a value is assigned.
     */
    @Column(name="MediaContentSize")
    int MediaContentSize;
    
    @Column(name="Link")
    String Link;
    
    @Column(name="CreatedDate")
    Long CreatedDate;
    
    @Column(name="PublishDate")
    Long PublishDate;
    
    /**
     * Boxed Boolean, so the getter can return null for a row that never had the flag written, and
     * callers that unbox it must allow for that.
     */
    @Column(name="IsFavorite")
    Boolean IsFavorite;
    
    @Column(name="IsHtmlDownloaded")
    Boolean IsHtmlDownloaded;
    
    @Column(name="IsMediaContentDownloaded")
    Boolean IsMediaContentDownloaded;
    
    @Column(name="IsThumbnailDownloaded")
    Boolean IsThumbnailDownloaded;
    
    @Column(name="IsImageDownloaded")
    Boolean IsImageDownloaded;
    
    @Column(name="IsVideoContent")
    Boolean IsVideoContent;
    
    @Column(name="LocalThumbnailUrl")
    String LocalThumbnailUrl;

    @Column(name="LocalMediaContentUrl")
    String LocalMediaContentUrl;
    
    @Column(name="Error")
    String Error;
    
    @Column(name="ThumbnailSize")
    int ThumbnailSize;
    
    @Column(name="ReadDate")
    Long ReadDate;
    
    /**
     * Has no Column annotation, so it is not a table column; it caches the HTML file text after
     * the first getHtml call.
     */
    StringBuffer Html = null;
    
    private boolean urlIsAudio(String url){
        boolean isAudio = false;
        if(url.toLowerCase().trim().lastIndexOf(".") > -1){
            String extName = url.toLowerCase().trim().substring(url.toLowerCase().trim().lastIndexOf(".") + 1);
            if(extName.equals("mp3") || extName.equals("wav")){
                isAudio = true;
            }
        }    
        return isAudio;
    }

    private boolean urlIsVideo(String url){
        boolean isVideo = false;
        if(url.toLowerCase().trim().lastIndexOf(".") > -1){
            String extName = url.toLowerCase().trim().substring(url.toLowerCase().trim().lastIndexOf(".") + 1);
            if(extName.equals("mp4") || extName.equals("m4v") || extName.equals("avi") || extName.equals("mpeg")){
                isVideo = true;
            }
        }    
        return isVideo;
    }

    /**
     * Both content checks return false when MediaContentUrl is null, because the private helpers
     * would throw on a null URL.
     */
    public boolean contentIsAudio(){
        return (MediaContentUrl != null ? urlIsAudio(MediaContentUrl) : false);
    }
    public boolean contentIsVideo(){
        return (MediaContentUrl != null ? urlIsVideo(MediaContentUrl) : false);
    }
    /**
     * True when the media URL ends in any of the six audio or video extensions.
     */
    public boolean contentIsVideoOrAudio(){
        return (MediaContentUrl != null && (contentIsVideo() || contentIsAudio()));
    }

    /**
     * Applies the same extension checks to Link instead of MediaContentUrl, and returns false when
     * Link is null.
     */
    public boolean linkIsVideoOrAudio(){
        return (Link != null && (urlIsVideo(Link) || urlIsAudio(Link)));
    }

    
    public Long getCreatedDate()
    {
        return CreatedDate;
    }
    public String getDescription()
    {
        return Description;
    }
    public String getError()
    {
        return Error;
    }
    /**
     * Builds a new FeedDaoImpl, and with it a new NewsDatabaseHelper, on every call, then fetches
     * the feed by FeedId.
     */
    public Feed getFeed(Context context)
    {
        return (new FeedDaoImpl(context)).get(getFeedId());
    }
    public int getFeedId()
    {
        return FeedId;
    }
    
    
    /**
     * Reads the file named by getHtmlFileName only on the first call and reuses the buffer
     * afterwards, so later changes to the file are not seen through this object.
     */
    public StringBuffer getHtml()
    {
        if(Html == null)
        {
            Html = new StringBuffer(AppUtils.readTextFile(getHtmlFileName(), false));
        }
        return Html;
    }
    /**
     * Joins the feed's media directory string from AppConfig, the article id and '.html'; article
     * 42 of feed 7 maps to getMediaDirFor(7) followed by '42.html'. The name depends on getId and
     * getFeedId, so both should hold their final values before the file is read or written.
     */
    public String getHtmlFileName()
    {
        return AppConfig.getMediaDirFor(getFeedId())+getId()+".html";
    }
    public Boolean getIsFavorite()
    {
        return IsFavorite;
    }
    public Boolean getIsHtmlDownloaded()
    {
        return IsHtmlDownloaded;
    }
    public Boolean getIsImageDownloaded()
    {
        return IsImageDownloaded;
    }
    public Boolean getIsMediaContentDownloaded()
    {
        return IsMediaContentDownloaded;
    }
    public Boolean getIsThumbnailDownloaded()
    {
        return IsThumbnailDownloaded;
    }



    public Boolean getIsVideoContent() {
        return IsVideoContent;
    }

    public String getLink()
    {
        return Link;
    }
    public String getLocalMediaContentUrl()
    {
        return LocalMediaContentUrl;
    }
    public String getLocalThumbnailUrl()
    {
        return LocalThumbnailUrl;
    }
    public int getMediaContentSize()
    {
        return MediaContentSize;
    }
    public String getMediaContentUrl()
    {
        return MediaContentUrl;
    }

    public Long getPublishDate()
    {
        return PublishDate;
    }


    public Long getReadDate()
    {
        return ReadDate;
    }

    public String getThumbnailDescription()
    {
        return ThumbnailDescription;
    }
    public int getThumbnailSize()
    {
        return ThumbnailSize;
    }
    public String getThumbnailUrl()
    {
        return ThumbnailUrl;
    }
    public String getTitle()
    {
        return Title;
    }
    public void setCreatedDate(Long createdDate)
    {
        this.CreatedDate = createdDate;
    }
    public void setDescription(String description)
    {
        this.Description = description;
    }
    public void setError(String error)
    {
        this.Error = error;
    }
    public void setFeedId(int feedId)
    {
        this.FeedId = feedId;
    }
    /**
     * Writes straight to the HTML file and leaves the Html field alone, so a buffer already cached
     * by getHtml keeps its earlier text.
     */
    public void setHtml(String html)
    {
        AppUtils.writeTextFile(getHtmlFileName(), html);
    }
    public void setIsFavorite(Boolean isFavorite)
    {
        this.IsFavorite = isFavorite;
    }
    public void setIsHtmlDownloaded(Boolean isHtmlDownloaded)
    {
        this.IsHtmlDownloaded = isHtmlDownloaded;
    }
    public void setIsImageDownloaded(Boolean isImageDownloaded)
    {
        this.IsImageDownloaded = isImageDownloaded;
    }
    public void setIsMediaContentDownloaded(Boolean isMediaContentDownloaded)
    {
        this.IsMediaContentDownloaded = isMediaContentDownloaded;
    }
    public void setIsThumbnailDownloaded(Boolean isThumbnailDownloaded)
    {
        this.IsThumbnailDownloaded = isThumbnailDownloaded;
    }

    public void setIsVideoContent(Boolean isVideoContent) {
        this.IsVideoContent = isVideoContent;
    }

    public void setLink(String link)
    {
        this.Link = link;
    }
    public void setLocalMediaContentUrl(String localMediaContentUrl)
    {
        this.LocalMediaContentUrl = localMediaContentUrl;
    }
    public void setLocalThumbnailUrl(String localThumbnailUrl)
    {
        this.LocalThumbnailUrl = localThumbnailUrl;
    }
    public void setMediaContentSize(int mediaContentSize)
    {
        this.MediaContentSize = mediaContentSize;
    }
    public void setMediaContentUrl(String mediaContentUrl)
    {
        this.MediaContentUrl = mediaContentUrl;
    }
    public void setPublishDate(Long publishDate)
    {
        this.PublishDate = publishDate;
    }

    public void setReadDate(Long readDate)
    {
        this.ReadDate = readDate;
    }

    public void setThumbnailDescription(String thumbnailDescription)
    {
        this.ThumbnailDescription = thumbnailDescription;
    }
    public void setThumbnailSize(int thumbnailSize)
    {
        this.ThumbnailSize = thumbnailSize;
    }
    public void setThumbnailUrl(String thumbnailUrl)
    {
        this.ThumbnailUrl = thumbnailUrl;
    }
    public void setTitle(String title)
    {
        this.Title = title;
    }

    public void setWebPageDigesterId(int webPageId) {
    }
}
