-- Schema of the host content server stand-in's H2 database (LocalICS runs it when it first opens
-- the database named by cs.db.url): the tables the project's SQL names and those the stand-ins
-- keep their data in.

CREATE SEQUENCE IF NOT EXISTS cs_id_seq START WITH 1000000000000;

-- the asset types: description, kind (basic, flex, am for asset-maker types, proxy), properties,
-- the class of their asset manager and, for a flex type, its definition type
CREATE TABLE IF NOT EXISTS AssetType (assettype VARCHAR(64) PRIMARY KEY, description VARCHAR(255),
  kind VARCHAR(16) DEFAULT 'basic', properties VARCHAR(2000), classname VARCHAR(255), deftype VARCHAR(64));

-- one table per asset type
CREATE TABLE IF NOT EXISTS Page (id BIGINT PRIMARY KEY, name VARCHAR(255), description VARCHAR(2000),
  subtype VARCHAR(255), status VARCHAR(2), createdby VARCHAR(64), createddate TIMESTAMP,
  updatedby VARCHAR(64), updateddate TIMESTAMP);
-- a template's subtype is the asset type it renders (none when typeless), ttype its kind (l, x, b, r)
CREATE TABLE IF NOT EXISTS Template AS SELECT * FROM Page WITH NO DATA;
ALTER TABLE Template ADD COLUMN IF NOT EXISTS tname VARCHAR(255);
ALTER TABLE Template ADD COLUMN IF NOT EXISTS ttype VARCHAR(1);
CREATE TABLE IF NOT EXISTS CSElement AS SELECT * FROM Page WITH NO DATA;
CREATE TABLE IF NOT EXISTS SiteEntry AS SELECT * FROM Page WITH NO DATA;
CREATE TABLE IF NOT EXISTS Dimension AS SELECT * FROM Page WITH NO DATA;
ALTER TABLE Dimension ADD COLUMN IF NOT EXISTS dgroup VARCHAR(64);
CREATE TABLE IF NOT EXISTS AdvCols AS SELECT * FROM Page WITH NO DATA;
CREATE TABLE IF NOT EXISTS SiteNavigation AS SELECT * FROM Page WITH NO DATA;
CREATE TABLE IF NOT EXISTS PageDefinition AS SELECT * FROM Page WITH NO DATA;

CREATE TABLE IF NOT EXISTS Publication (id BIGINT PRIMARY KEY, name VARCHAR(255), description VARCHAR(2000),
  cspreview VARCHAR(255), webroot VARCHAR(255));
CREATE TABLE IF NOT EXISTS AssetTypePublication (pubid BIGINT, assettype VARCHAR(64));
CREATE TABLE IF NOT EXISTS AssetPublication (id BIGINT AUTO_INCREMENT PRIMARY KEY, assetid BIGINT,
  assettype VARCHAR(64), pubid BIGINT);
CREATE TABLE IF NOT EXISTS CheckOutInfo (cs_assetid BIGINT, cs_assettype VARCHAR(64), cs_username VARCHAR(64),
  cs_checkoutdate TIMESTAMP);
CREATE TABLE IF NOT EXISTS SitePlanTree (nid BIGINT PRIMARY KEY, nparentid BIGINT, nrank INT, otype VARCHAR(64),
  oid BIGINT, oversion INT, ncode VARCHAR(64));
-- slots of pages: assets as "Type:id", arguments as JSON, editroles separated by ','
CREATE TABLE IF NOT EXISTS Slots (id BIGINT PRIMARY KEY, name VARCHAR(255), context VARCHAR(255), site VARCHAR(64),
  primaryasset VARCHAR(128), primaryassettype VARCHAR(64), primaryassetid VARCHAR(64), templatename VARCHAR(255),
  asset VARCHAR(128), arguments VARCHAR(4000), pageurl VARCHAR(2000), editroles VARCHAR(2000), status VARCHAR(2));
-- the children of flex parents
CREATE TABLE IF NOT EXISTS FlexGroupChildren (parentid BIGINT, assetid BIGINT, assettype VARCHAR(64));
CREATE TABLE IF NOT EXISTS AdvCols_ManRec (ownerid BIGINT, assetid BIGINT, assettype VARCHAR(64));
CREATE TABLE IF NOT EXISTS WCS_ABTest_Ref (ownerid BIGINT, assetid BIGINT, assettype VARCHAR(64));
CREATE TABLE IF NOT EXISTS MimeType (id BIGINT AUTO_INCREMENT PRIMARY KEY, extension VARCHAR(32),
  mimetype VARCHAR(255), keyword VARCHAR(255), isdefault VARCHAR(1));
CREATE TABLE IF NOT EXISTS ComplexAssets (assettypename VARCHAR(64) PRIMARY KEY, class VARCHAR(255));
CREATE TABLE IF NOT EXISTS PubTarget (id BIGINT PRIMARY KEY, name VARCHAR(255), description VARCHAR(2000),
  deliverytype VARCHAR(64));
CREATE TABLE IF NOT EXISTS TempObjects (id VARCHAR(64) PRIMARY KEY, urldata BLOB);

-- revision tracking: the tracked tables and the revisions of their rows
CREATE TABLE IF NOT EXISTS RevisionTracked (tablename VARCHAR(64) PRIMARY KEY);
CREATE TABLE IF NOT EXISTS RevisionHistory (assettype VARCHAR(64), assetid BIGINT, versionnum INT,
  versiondate TIMESTAMP, lockedby VARCHAR(64), annotation VARCHAR(2000));

-- scheduled events (publish events are named PublishEvent_<destination id>)
CREATE TABLE IF NOT EXISTS SystemEvents (eventname VARCHAR(255) PRIMARY KEY, enabled VARCHAR(5), time VARCHAR(255),
  pagename VARCHAR(255));

-- users, roles and the roles of users in sites
CREATE TABLE IF NOT EXISTS SystemUsers (id VARCHAR(64) PRIMARY KEY, username VARCHAR(64) UNIQUE, displayname VARCHAR(255));
CREATE TABLE IF NOT EXISTS SystemRoles (aclname VARCHAR(64) PRIMARY KEY);
CREATE TABLE IF NOT EXISTS SitePeople (userid VARCHAR(64), pubid BIGINT, role VARCHAR(64));

-- search: the indexes (field lists separated by ',', status ENABLED, PAUSED or DISABLED); the
-- engine indexes the stored assets of the index's type (of every type for another name)
CREATE TABLE IF NOT EXISTS SearchIndexConfig (indexname VARCHAR(64) PRIMARY KEY, engine VARCHAR(64),
  defaultfield VARCHAR(64), sortablefields VARCHAR(2000), fieldnames VARCHAR(2000), status VARCHAR(16));

-- localized texts by key and locale ({name} marks a variable)
CREATE TABLE IF NOT EXISTS LocaleStrings (strkey VARCHAR(255), locale VARCHAR(16), text VARCHAR(4000));

-- bookmarks and saved searches of the users
CREATE TABLE IF NOT EXISTS ActiveList (userid VARCHAR(64), assettype VARCHAR(64), assetid BIGINT, createddate TIMESTAMP);
CREATE TABLE IF NOT EXISTS SaveSearch (id BIGINT PRIMARY KEY, critname VARCHAR(255), username VARCHAR(64),
  assettype VARCHAR(64), acl VARCHAR(16), roles VARCHAR(2000), pubid BIGINT, urlcrit CLOB, postpage VARCHAR(64));

-- start menu items (arguments name=value separated by '&'; processes, roles and sites by ',')
CREATE TABLE IF NOT EXISTS StartMenuItems (id BIGINT PRIMARY KEY, name VARCHAR(255), description VARCHAR(2000),
  itemtype VARCHAR(32), assettype VARCHAR(64), subtype VARCHAR(64), arguments VARCHAR(4000), processes VARCHAR(2000),
  roles VARCHAR(2000), sites VARCHAR(2000));
CREATE TABLE IF NOT EXISTS UserPreferences (userid VARCHAR(64), pubid VARCHAR(64), name VARCHAR(255),
  prefvalue VARCHAR(4000), PRIMARY KEY (userid, pubid, name));

-- asset attributes besides the columns of a type's table, parents and associations.
-- A type's definitions: kind attribute (the column of that name when the type's table has one,
-- else kept in AssetAttributeValue), parent or association; attrtype an attribute type (ASSET, INT,
-- FLOAT, MONEY, DATE, BLOB, ...; when empty the column's, else STRING); valuecount SINGLE,
-- SINGLEUNIQUE or MULTIPLE; reftype the asset type of asset values and parents, for an association
-- its legal child types separated by ',' ('*' for any).
CREATE TABLE IF NOT EXISTS AssetAttributeDef (assettype VARCHAR(64), name VARCHAR(255), kind VARCHAR(16) DEFAULT 'attribute',
  attrtype VARCHAR(16), required BOOLEAN DEFAULT FALSE, valuecount VARCHAR(16) DEFAULT 'SINGLE', reftype VARCHAR(255),
  defaultvalue VARCHAR(4000), description VARCHAR(255), PRIMARY KEY (assettype, name));
-- their values in order: text (an asset as Type:id), or a file's name and bytes
CREATE TABLE IF NOT EXISTS AssetAttributeValue (assettype VARCHAR(64), assetid BIGINT, name VARCHAR(255), ordinal INT,
  textvalue VARCHAR(4000), blobvalue BLOB);

-- revision tracking, workflow, approval and publish sessions
-- implicit check-outs, one per asset
CREATE TABLE IF NOT EXISTS ImplicitCheckouts (assettype VARCHAR(64), assetid BIGINT, action VARCHAR(64),
  userid VARCHAR(64), PRIMARY KEY (assettype, assetid));
-- workflow: processes (sites separated by ','; none means every site), their steps (type 0-4) taking
-- an asset into a state, the states (the functions allowed in them separated by ','), the assets in a
-- workflow and the assignments of users (status 2 done; 0, 1 and 3 open); start menu items name their
-- participants as role:userid separated by ','
CREATE TABLE IF NOT EXISTS WorkflowProcess (id BIGINT PRIMARY KEY, name VARCHAR(255), initialstep BIGINT,
  sites VARCHAR(2000));
CREATE TABLE IF NOT EXISTS WorkflowStep (id BIGINT PRIMARY KEY, processid BIGINT, steptype INT, tostate BIGINT);
CREATE TABLE IF NOT EXISTS WorkflowState (id BIGINT PRIMARY KEY, description VARCHAR(255), functions VARCHAR(2000));
CREATE TABLE IF NOT EXISTS WorkflowObject (assettype VARCHAR(64), assetid BIGINT, pubid BIGINT, processid BIGINT,
  stateid BIGINT, PRIMARY KEY (assettype, assetid));
CREATE TABLE IF NOT EXISTS WorkflowAssignment (id BIGINT PRIMARY KEY, assettype VARCHAR(64), assetid BIGINT,
  pubid BIGINT, stateid BIGINT, userid VARCHAR(64), role VARCHAR(64), assignerid VARCHAR(64), deadline BIGINT,
  comment VARCHAR(2000), status INT);
ALTER TABLE StartMenuItems ADD COLUMN IF NOT EXISTS participants VARCHAR(2000);
-- approval: delivery types, the sites of destinations, the assets approved for a destination
-- (state A approved, C changed since), what each asset needs published with it and the publish
-- points (start assets) of destinations
CREATE TABLE IF NOT EXISTS DeliveryType (id BIGINT PRIMARY KEY, name VARCHAR(255), dtype VARCHAR(64));
CREATE TABLE IF NOT EXISTS PubTargetPublication (targetid BIGINT, pubid BIGINT);
CREATE TABLE IF NOT EXISTS ApprovedAssets (targetid BIGINT, assettype VARCHAR(64), assetid BIGINT, state VARCHAR(1),
  approveddate TIMESTAMP, PRIMARY KEY (targetid, assettype, assetid));
CREATE TABLE IF NOT EXISTS PublishDependencies (assettype VARCHAR(64), assetid BIGINT, deptype VARCHAR(64), depid BIGINT);
CREATE TABLE IF NOT EXISTS PublishPoints (targetid BIGINT, assettype VARCHAR(64), assetid BIGINT);
-- publish sessions (status 0 done, 1 running, 2 failed, 3 initialized, 4 not started, 5 cancelled,
-- 6 pending) and the assets each published
CREATE TABLE IF NOT EXISTS PubSession (id BIGINT PRIMARY KEY, kind VARCHAR(64), targetid BIGINT, username VARCHAR(64),
  status INT, createddate TIMESTAMP, startdate TIMESTAMP, enddate TIMESTAMP);
CREATE TABLE IF NOT EXISTS PubSessionAssets (sessionid BIGINT, assettype VARCHAR(64), assetid BIGINT);

-- publish queue: queued sessions (sessionid the PubSession made for each) and their
-- assets, a dependency naming the queued asset it came with as its parent
CREATE TABLE IF NOT EXISTS QueuedPubSession (id BIGINT PRIMARY KEY, name VARCHAR(255), username VARCHAR(64),
  siteid BIGINT, createddate TIMESTAMP, priority INT, sessionid BIGINT);
CREATE TABLE IF NOT EXISTS QueuedPubSessionAsset (queueid BIGINT, assettype VARCHAR(64), assetid BIGINT,
  parenttype VARCHAR(64), parentid BIGINT);

-- UI helpers
-- an upload kept as a file of the TempObjects upload folder: its name there
ALTER TABLE TempObjects ADD COLUMN IF NOT EXISTS urlfile VARCHAR(2000);
-- A/B tests: their variants as JSON
CREATE TABLE IF NOT EXISTS WCS_ABTest AS SELECT * FROM Page WITH NO DATA;
ALTER TABLE WCS_ABTest ADD COLUMN IF NOT EXISTS variants CLOB;
-- recommendations: their rule set as XML (the settings, such as ADVCOLMODE, are its root's attributes)
ALTER TABLE AdvCols ADD COLUMN IF NOT EXISTS selruleset CLOB;

-- tree tabs (shown in the sites listed, separated by ','; in all when none) and their
-- sections (populateurl: the URL the tree loads the section's nodes from); template thumbnails;
-- the arguments of templates and elements: a JSON column is a structured attribute (an array of
-- values, an object of named fields)
CREATE TABLE IF NOT EXISTS TreeTabs (id VARCHAR(64) PRIMARY KEY, title VARCHAR(255), fwuid VARCHAR(255),
  tooltip VARCHAR(255), sites VARCHAR(2000), nrank INT);
CREATE TABLE IF NOT EXISTS TreeTabSections (tabid VARCHAR(64), name VARCHAR(255), populateurl VARCHAR(2000), nrank INT);
ALTER TABLE Template ADD COLUMN IF NOT EXISTS thumbnail BLOB;
ALTER TABLE Template ADD COLUMN IF NOT EXISTS arguments JSON;
ALTER TABLE CSElement ADD COLUMN IF NOT EXISTS arguments JSON;

-- the files of A/B tests: values of their attribute blobs (text: variant, asset type, asset id,
-- field, position and file name separated by tabs; the file's bytes)
MERGE INTO AssetAttributeDef (assettype, name, attrtype, valuecount) KEY(assettype, name)
  VALUES ('WCS_ABTest', 'blobs', 'BLOB', 'MULTIPLE');
