-- Sites, asset types, assets, search indexes, a user and a search start-menu item for the search
-- tests and the README example (run on the stand-in's schema).
INSERT INTO Publication (id, name) VALUES (1, 'Demo'), (2, 'Other');
INSERT INTO AssetType (assettype, description) VALUES ('Page', 'Page'), ('Article', 'Article');
CREATE TABLE IF NOT EXISTS Article AS SELECT * FROM Page WITH NO DATA;
ALTER TABLE Article ADD COLUMN IF NOT EXISTS locale VARCHAR(16);
ALTER TABLE Article ADD COLUMN IF NOT EXISTS tags VARCHAR(255);
ALTER TABLE Article ADD COLUMN IF NOT EXISTS headline VARCHAR(255);
INSERT INTO AssetTypePublication VALUES (1, 'Page'), (1, 'Article');
INSERT INTO Page (id, name, description, status, createdby, updateddate) VALUES
  (11, 'Home', 'The home page', 'PL', 'alice', CURRENT_TIMESTAMP),
  (12, 'About us', 'Who we are', 'PL', 'bob', DATEADD('DAY', -20, CURRENT_TIMESTAMP)),
  (13, 'Old home', 'Voided', 'VO', 'alice', CURRENT_TIMESTAMP),
  (14, 'Home of Other', 'In the other site', 'PL', 'alice', CURRENT_TIMESTAMP);
INSERT INTO Article (id, name, status, createdby, updateddate, locale, tags, headline) VALUES
  (21, 'Home news', 'PL', 'alice', CURRENT_TIMESTAMP, 'en_US', 'news,sport', 'Big win'),
  (22, 'Nachrichten', 'PL', 'bob', DATEADD('YEAR', -2, CURRENT_TIMESTAMP), 'de_DE', 'news', 'Sieg');
INSERT INTO AssetPublication (assetid, assettype, pubid) VALUES (11, 'Page', 1), (12, 'Page', 1), (13, 'Page', 1),
  (14, 'Page', 2), (21, 'Article', 1), (22, 'Article', 1);
INSERT INTO SearchIndexConfig VALUES ('Global', 'lucene', 'name', 'name', 'name,description', 'ENABLED'),
  ('Article', 'lucene', 'name', 'name', 'name,headline,locale', 'ENABLED');
INSERT INTO SystemUsers VALUES ('u1', 'alice', 'Alice');
INSERT INTO SitePeople VALUES ('u1', 1, 'GeneralAdmin');
INSERT INTO StartMenuItems (id, name, itemtype, assettype) VALUES (1, 'Find articles', 'Search', 'Article');
