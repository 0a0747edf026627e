/*
 * Stores and loads Archive records in the FW_SC_ARCHIVE table through Spring JDBC. setDataSource
 * must run before any other method, because it builds the insert, the prepared update and the
 * JdbcTemplate that all the other methods share. Virtual host and comment text are HTML-escaped on
 * the way in and unescaped by the row mapper on the way out, so lookups by virtual host escape
 * their argument to match the stored form. read and deleteById log database errors and return null
 * or false instead of throwing, while find turns only an empty result into null.
 */
package com.ralbevex.crawler.remote.dao.jdbc;

import com.ralbevex.crawler.remote.dao.ArchiveDao;
import com.ralbevex.crawler.remote.domain.Archive;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.SqlParameter;
import org.springframework.jdbc.core.simple.SimpleJdbcInsert;
import org.springframework.jdbc.object.SqlUpdate;
import org.springframework.stereotype.Repository;

@Repository("archiveDao")
public class JdbcArchiveDao implements ArchiveDao {
    
	private final Log log = LogFactory.getLog("oracle.wcsites.sitecapture.remote.dao.jdbc.ArchiveDao");
	
    private static final String ID            = "id";
    private static final String CREATEDDATE   = "createddate";
    private static final String STARTURL      = "starturl";
    private static final String VIRTUALHOST   = "virtualhost";
    private static final String ARCHIVECOMMENT      = "archivecomment";

	private static final String ARCHIVE  = "FW_SC_ARCHIVE";
    
    private DataSource dataSource;
	
    private SimpleJdbcInsert insert;
    
    private SqlUpdate update;

    private JdbcTemplate jdbcTemplate;
    
    /**
     * Rebuilds one Archive from the current row, unescaping the virtual host and comment so that a
     * stored "a&amp;b" comes back as "a&b"; the start URL and created date are read as stored.
     */
    private final RowMapper<Archive> rowMapper = new RowMapper<Archive>() {
    	public Archive mapRow(ResultSet rs, int rowNum) throws SQLException {
    		long id = rs.getLong(ID);
    		String virtualHost = StringEscapeUtils.unescapeHtml4(rs.getString(VIRTUALHOST));
    		String starturl      = rs.getString(STARTURL);
    		java.sql.Timestamp createddate     = rs.getTimestamp(CREATEDDATE);
    		String archiveComment      = StringEscapeUtils.unescapeHtml4(rs.getString(ARCHIVECOMMENT));
    		Archive s = new Archive();
    		s.setId(id);
    		s.setVirtualHost(virtualHost);
    		s.setCreatedDate(createddate);
    		s.setStartUrl(starturl);
    		s.setArchiveComment(archiveComment);
    		return s;
    	}
    };
    
    @Autowired
    public void setDataSource(DataSource ds) {
    	this.dataSource = ds;
    	// The id is part of the column list and no generated key is declared, so create writes
    	// whatever id the caller has set on the Archive; compiling here fixes the column list once
    	// for every later insert.
    	this.insert = new SimpleJdbcInsert(ds).withTableName(ARCHIVE).usingColumns(ID,VIRTUALHOST,STARTURL, CREATEDDATE, ARCHIVECOMMENT);
    	this.insert.compile();
    	// The five declared parameters below must stay in the same order as the placeholders:
    	// host, start URL, created date, comment, then id.
    	this.update = new SqlUpdate(dataSource, "UPDATE " + ARCHIVE + " SET " + VIRTUALHOST +"=?, " + STARTURL + "=?,"+ CREATEDDATE +"=?, " + ARCHIVECOMMENT + "=? WHERE "+ ID +"=?");
    	this.update.declareParameter(new SqlParameter(VIRTUALHOST ,Types.VARCHAR));
    	this.update.declareParameter(new SqlParameter(STARTURL ,Types.VARCHAR));
    	this.update.declareParameter(new SqlParameter(CREATEDDATE ,Types.TIMESTAMP));
    	this.update.declareParameter(new SqlParameter(ARCHIVECOMMENT ,Types.VARCHAR));
    	this.update.declareParameter(new SqlParameter(ID ,Types.BIGINT));
    	this.update.compile();
    	this.jdbcTemplate = new JdbcTemplate(dataSource);
    }

	@Override
	public Archive create(Archive s) {
		Map<String, Object> parameters = new HashMap<String, Object>(4);
		parameters.put(ID, s.getId());
		// Escaping here keeps the stored value in the same form that find and readAll search for.
		parameters.put(VIRTUALHOST, StringEscapeUtils.escapeHtml4(s.getVirtualHost()));
		parameters.put(STARTURL, s.getStartUrl());
		parameters.put(CREATEDDATE, s.getCreatedDate());
		parameters.put(ARCHIVECOMMENT, StringEscapeUtils.escapeHtml4(s.getArchiveComment()));
		// A duplicate id or any other database error propagates as a DataAccessException; on
		// success the same object is returned unchanged.
		this.insert.execute(parameters);
		return s;
	}
	

	@Override
	public Archive read(Long id) {
		Archive archive = null;
		try {
			// queryForObject throws when no row or more than one row matches; both cases are
			// caught and logged, so null means either missing or failed.
			archive = jdbcTemplate.queryForObject(
					"SELECT * FROM "+ ARCHIVE +" WHERE "+ ID +"=?", new Object[] { id },
					this.rowMapper);
		} catch (DataAccessException ex) {
			log.error("Problem while fetching the archive : " + id + " from the data base "+ex.getMessage());
		}
		return archive;
	}

	@Override
	public Archive update(Archive obj) {
		// Arguments follow the placeholder order; an update count of 0 means no row has that id,
		// and the method then returns null.
		int i = update.update(	StringEscapeUtils.escapeHtml4(obj.getVirtualHost()),
				                obj.getStartUrl(), 
				                obj.getCreatedDate(), 
				                StringEscapeUtils.escapeHtml4(obj.getArchiveComment()),
				                obj.getId());
		return (i > 0) ? obj : null;
	}

	@Override
	public boolean delete(Archive obj) {
		return deleteById(obj.getId());
	}

	@Override
	public boolean deleteById(Long id) {
		// Only an exception makes this false, so deleting an id that has no row still returns
		// true.
		boolean isDeleted = true;
		try{
			jdbcTemplate.update("DELETE FROM "+ ARCHIVE +" WHERE id=?", new Object[] { id });
		}catch (DataAccessException exception) {
			log.error("Problem while deleting archive with id : " + id + ". "+exception.getMessage());
			isDeleted = false;
		}
		return isDeleted;
	}
	
	/**
	 *	Normalizes the specified <code>Date</code> by truncating its milliseconds.
	 *	Use this method for when doing date matching in queries.
	 *	
	 *	@param	date	Date to truncate.
	 *	
	 *	@return	Truncated date.
	 */
	Date normalize(final Date date) {
		
		// Only the millisecond field is cleared, so a time of 10:15:30.789 becomes 10:15:30.000
		// and every other field stays as it was.
		final Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.MILLISECOND, 0);
		
		return calendar.getTime();
		
	}
	
	@Override
	public Archive find(String virtualHost, Date createddate) {
		log.debug("virtualHost:" + virtualHost);
		// A null date fails here, because Calendar.setTime reads the date's time value.
		createddate = normalize(createddate);
		log.debug("createddate:" + createddate);
		try {
			// Only the empty case is caught; if several rows match the host and date,
			// queryForObject throws IncorrectResultSizeDataAccessException, which reaches the
			// caller.
			return jdbcTemplate.queryForObject(
					"SELECT * FROM "+ ARCHIVE +" WHERE "+ VIRTUALHOST +"=? AND "+ CREATEDDATE +"=?",
					new Object[] { StringEscapeUtils.escapeHtml4(virtualHost), createddate }, this.rowMapper);
		} catch (EmptyResultDataAccessException e) {
			log.debug("no archive for virtualHost:" + virtualHost + " at createddate:" + createddate);
			return null;
		}

	}



	@Override
	public Collection<Archive> readAll(String virtualhost) {
		// Returns the host's archives newest first, or an empty collection when there are none.
		return jdbcTemplate.query("SELECT * FROM "+ARCHIVE+" WHERE virtualhost=? ORDER BY createddate DESC", new Object[] {StringEscapeUtils.escapeHtml4(virtualhost)}, this.rowMapper);
	}
}
