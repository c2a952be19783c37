DROP TABLE IF EXISTS Upgrade_FeedCategory;
CREATE TABLE Upgrade_FeedCategory AS SELECT * FROM FeedCategory;
DROP TABLE IF EXISTS Upgrade_Feed;
CREATE TABLE Upgrade_Feed AS SELECT * FROM Feed;
DROP TABLE IF EXISTS Upgrade_WebPageDigester;
CREATE TABLE Upgrade_WebPageDigester AS SELECT * FROM WebPageDigester;
DROP TABLE IF EXISTS Upgrade_FeedAndDigesters;
CREATE TABLE Upgrade_FeedAndDigesters AS SELECT * FROM FeedAndDigesters;