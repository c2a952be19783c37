package cn.nortaro.newsreader.dd.model;

import android.content.Context;

import cn.nortaro.mentity.annotation.Column;
import cn.nortaro.mentity.annotation.Table;
import cn.nortaro.newsreader.dd.dao.impl.FeedDaoImpl;
import cn.nortaro.newsreader.dd.dao.impl.WebPageDigesterDaoImpl;

/**
 * Join row between Feed and WebPageDigester; the unique index on FeedId and WebPageDigesterId
 * rejects linking the same digester to a feed twice.
 */
@Table(name = "FeedAndDigesters", indexes = "[{name:'FeedAndDigesters_Idx01',unique:true,fields:[{field:'FeedId'},{field:'WebPageDigesterId'}]}]")
public class FeedAndDigesters extends BaseDomain {
	@Column(name = "FeedId")
	int FeedId;
	@Column(name = "WebPageDigesterId")
	int WebPageDigesterId;
	/**
	 * Order of this digester within its feed; nothing here keeps values distinct or gapless.
	 */
	@Column(name = "Sequence")
	int Sequence;

	/**
	 * Looks the feed up by id through a new DAO each time it is called.
	 */
	public Feed getFeed(Context context) {
		FeedDaoImpl dao = new FeedDaoImpl(context);
		return dao.get(this.getFeedId());
	}

	/**
	 * @return original value of column FeedId
	 */
	public int getFeedId() {

		return FeedId;
	}

	/**
	 * @return original value of column Sequence
	 */
	public int getSequence() {

		return Sequence;
	}

	/**
	 * Looks the digester up by id through a new DAO each time it is called.
	 */
	public WebPageDigester getWebPageDigester(Context context) {
		WebPageDigesterDaoImpl dao = new WebPageDigesterDaoImpl(context);
		return dao.get(this.getWebPageDigesterId());
	}

	/**
	 * @return original value of column WebPageDigesterId
	 */
	public int getWebPageDigesterId() {

		return WebPageDigesterId;
	}

	/**
	 * set value of column FeedId.
	 * 
	 * @param the
	 *            value to set.
	 */
	public void setFeedId(int FeedId) {

		this.FeedId = FeedId;
	}

	/**
	 * set value of column Sequence.
	 * 
	 * @param the
	 *            value to set.
	 */
	public void setSequence(int Sequence) {

		this.Sequence = Sequence;
	}

	/**
	 * set value of column WebPageDigesterId.
	 * 
	 * @param the
	 *            value to set.
	 */
	public void setWebPageDigesterId(int WebPageDigesterId) {

		this.WebPageDigesterId = WebPageDigesterId;
	}

}
