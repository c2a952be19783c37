/*
 * Maps one row of the DownloadQueueThread table, holding a DownloadThreadId, a DownloadUrl, a
 * DownloadLength and a QueueId, with plain field accessors. DownloadLength is a boxed Long and
 * stays null until set, while the two int fields default to 0.
 */
package cn.nortaro.newsreader.dd.model;

import cn.nortaro.mentity.annotation.Column;
import cn.nortaro.mentity.annotation.Table;

/**
 * Both indexes are non-unique, so several rows may share one DownloadUrl or one DownloadThreadId;
 * QueueId has no index.
 */
@Table(name="DownloadQueueThread",indexes="[{name:'DownloadQueueThread_Idx01', unique:false,fields:[{field:'DownloadUrl'}]},{name:'DownloadQueueThread_Idx02',unique:false,fields:[{field:'DownloadThreadId'}]}]")
public class DownloadQueueThread extends BaseDomain
{
    @Column(name="DownloadThreadId")
    int DownloadThreadId;
    
    @Column(name="DownloadUrl")
    String DownloadUrl;

    @Column(name="DownloadLength")
    Long DownloadLength;

    /**
     * Primitive int, so a row whose QueueId was never set stores 0.
     */
    @Column(name="QueueId")
    int QueueId;

    public Long getDownloadLength()
    {
        return DownloadLength;
    }
    public int getDownloadThreadId()
    {
        return DownloadThreadId;
    }
    public String getDownloadUrl()
    {
        return DownloadUrl;
    }
    public int getQueueId()
    {
        return QueueId;
    }
    public void setDownloadLength(Long downloadLength)
    {
        this.DownloadLength = downloadLength;
    }
    public void setDownloadThreadId(int downloadThreadId)
    {
        this.DownloadThreadId = downloadThreadId;
    }
    public void setDownloadUrl(String downloadUrl)
    {
        this.DownloadUrl = downloadUrl;
    }
    public void setQueueId(int queueId)
    {
        this.QueueId = queueId;
    }	
}
