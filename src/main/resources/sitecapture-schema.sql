-- Tables of the site-capture web application (MariaDB), created at start when missing. DATETIME
-- keeps whole seconds, cutting the milliseconds off, as JdbcArchiveDao.find expects.
CREATE TABLE IF NOT EXISTS FW_SC_JOBS (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  virtualhost VARCHAR(255) NOT NULL,
  state VARCHAR(16) NOT NULL,
  createddate DATETIME,
  starteddate DATETIME,
  stoppeddate DATETIME,
  finisheddate DATETIME,
  report LONGTEXT,
  numfailures BIGINT DEFAULT 0,
  jobcomment VARCHAR(2000)
);
CREATE TABLE IF NOT EXISTS FW_SC_SCHEDULE (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  virtualhost VARCHAR(255) NOT NULL,
  cronexpression VARCHAR(255) NOT NULL,
  schedulecomment VARCHAR(2000)
);
CREATE TABLE IF NOT EXISTS FW_SC_ARCHIVE (
  id BIGINT PRIMARY KEY,
  virtualhost VARCHAR(255) NOT NULL,
  starturl TEXT,
  createddate DATETIME,
  archivecomment VARCHAR(2000)
);
