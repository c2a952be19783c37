/*
 * Plain public-field holder for a feed's title, description, URL and icon.
 */
package cn.nortaro.newsreader.dd.model;

public class WebRssFeed {
	public String title;
	public String description;
	public String feedUrl;
	public String feedIcon;
}
