INSERT INTO FeedCategory SELECT * FROM Upgrade_FeedCategory;
INSERT INTO Feed SELECT * FROM Upgrade_Feed;
UPDATE Feed SET LastFeedPublishDate=0, LastUpdate=0;
INSERT INTO WebPageDigester SELECT * FROM Upgrade_WebPageDigester;
INSERT INTO FeedAndDigesters SELECT * FROM Upgrade_FeedAndDigesters;
DROP TABLE Upgrade_FeedCategory;
DROP TABLE Upgrade_Feed;
DROP TABLE Upgrade_WebPageDigester;
DROP TABLE Upgrade_FeedAndDigesters;