/*
 * Maps one row of the DownloadQueue table, which describes a download by source URL, save
 * location, two byte counts, state flags, a description, an ItemId and a local file name.
 * DownloadUrl carries a unique index, while IsDownloading and IsSuspended carry plain indexes. All
 * accessors are plain field reads and writes; the boxed Long and Boolean fields stay null until
 * set, while ItemId defaults to 0.
 */
package cn.nortaro.newsreader.dd.model;

import cn.nortaro.mentity.annotation.Column;
import cn.nortaro.mentity.annotation.Table;

/**
 * The unique index on DownloadUrl means that, once the index exists, the table holds at most one
 * row per URL, and a second insert of the same URL violates the constraint.
 */
@Table(name="DownloadQueue",indexes="[{name:'DownloadQueue_Idx01', unique:true,fields:[{field:'DownloadUrl'}]},{name:'DownloadQueue_Idx02',unique:false,fields:[{field:'IsDownloading'}]},{name:'DownloadQueue_Idx03',unique:false,fields:[{field:'IsSuspended'}]}]")
public class DownloadQueue extends BaseDomain
{
    @Column(name="DownloadUrl")
    String DownloadUrl;
    
    @Column(name="SaveTo")
    String SaveTo;
    
    /**
     * Boxed Long, so both DownloadLength and FileSize read null rather than 0 until they are
     * assigned.
     */
    @Column(name="DownloadLength")
    Long DownloadLength;
    
    @Column(name="FileSize")
    Long FileSize;

    /**
     * Both state flags are boxed Booleans, so a row may report null as well as true or false.
     */
    @Column(name="IsDownloading")
    Boolean IsDownloading;
    
    @Column(name="IsSuspended")
    Boolean IsSuspended;
    
    @Column(name="Description")
    String Description;
    
    /**
     * Primitive int, which defaults to 0 when never set.
     */
    @Column(name="ItemId")
    int ItemId;
    
    @Column(name="LocalFileName")
    String LocalFileName;

    public String getDescription()
    {
        return Description;
    }

    public Long getDownloadLength()
    {
        return DownloadLength;
    }
    public String getDownloadUrl()
    {
        return DownloadUrl;
    }
    public Long getFileSize()
    {
        return FileSize;
    }
    public Boolean getIsDownloading()
    {
        return IsDownloading;
    }
    public Boolean getIsSuspended()
    {
        return IsSuspended;
    }
    public int getItemId()
    {
        return ItemId;
    }
    public String getLocalFileName()
    {
        return LocalFileName;
    }
    public String getSaveTo()
    {
        return SaveTo;
    }
    public void setDescription(String description)
    {
        this.Description = description;
    }


    public void setDownloadLength(Long downloadLength)
    {
        this.DownloadLength = downloadLength;
    }
    public void setDownloadUrl(String downloadUrl)
    {
        this.DownloadUrl = downloadUrl;
    }
    public void setFileSize(Long fileSize)
    {
        this.FileSize = fileSize;
    }
    public void setIsDownloading(Boolean isDownloading)
    {
        this.IsDownloading = isDownloading;
    }
    public void setIsSuspended(Boolean isSuspended)
    {
        this.IsSuspended = isSuspended;
    }
    public void setItemId(int itemId)
    {
        this.ItemId = itemId;
    }
    public void setLocalFileName(String localFileName)
    {
        this.LocalFileName = localFileName;
    }
    public void setSaveTo(String saveTo)
    {
        this.SaveTo = saveTo;
    }
}
