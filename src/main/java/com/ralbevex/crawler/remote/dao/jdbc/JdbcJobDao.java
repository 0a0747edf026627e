/*
 * Persists crawl Job records in the FW_SC_JOBS table through Spring JDBC. setDataSource must run
 * first, because it builds the insert, the update and the shared JdbcTemplate. Both create methods
 * insert a row in SCHEDULED state and let the database assign the id. update later writes the
 * state, the start, stop and finish timestamps, the report and the failure count. Host, report and
 * comment text are HTML-escaped when written and unescaped by the row mapper when read.
 */
package com.ralbevex.crawler.remote.dao.jdbc;

import com.ralbevex.crawler.remote.dao.JobDao;
import com.ralbevex.crawler.remote.domain.Job;
import com.ralbevex.crawler.remote.domain.VirtualHost;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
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
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.SqlParameter;
import org.springframework.jdbc.core.simple.SimpleJdbcInsert;
import org.springframework.jdbc.object.SqlUpdate;
import org.springframework.stereotype.Repository;

@Repository("jobDao")
public class JdbcJobDao implements JobDao {

    private DataSource dataSource;
    
    private SimpleJdbcInsert insertJob;
    
    private SqlUpdate update;

    private JdbcTemplate jdbcTemplate;
    
    private static final String JOBS  = "FW_SC_JOBS";
    
    private final Log log = LogFactory.getLog("oracle.wcsites.sitecapture.remote.dao.jdbc.JobDao");
    
    /**
     * The state column must hold a JobState constant name or valueOf throws
     * IllegalArgumentException; the long id joins the unescaped host and the id with a colon, so
     * host "hostA" and id 42 give "hostA:42".
     */
    private final  RowMapper<Job> rowMapper = new RowMapper<Job>() {
    	
    	public Job mapRow(ResultSet rs, int rowNum) throws SQLException {
    		long id = rs.getLong("id");
    		String vh = StringEscapeUtils.unescapeHtml4(rs.getString("virtualhost"));
    		Job.JobState state =  Job.JobState.valueOf(rs.getString("state"));
    		Timestamp createdDate = rs.getTimestamp("createddate");
    		Timestamp startedDate = rs.getTimestamp("starteddate");
    		Timestamp stoppedDate = rs.getTimestamp("stoppeddate");
    		Timestamp finishedDate = rs.getTimestamp("finishedDate");
    		String report = StringEscapeUtils.unescapeHtml4(rs.getString("report"));
    		long numfailures = rs.getLong("numfailures");
    		String jobComment = StringEscapeUtils.unescapeHtml4(rs.getString("jobcomment"));
    		Job j = new Job(id, vh, createdDate);
    		j.setState(state);
    		j.setLongId(vh + ":" + id);
    		j.setReport(report);
    		j.setStartedDate(startedDate);
    		j.setStoppedDate(stoppedDate);
    		j.setFinishedDate(finishedDate);
    		j.setNumFailures(numfailures);
    		j.setJobComment(jobComment);
    		return j;
    	}
    };
    
    @Autowired
    public void setDataSource(DataSource ds) {
    	this.dataSource = ds;
    	// id is left out of the written columns and declared as a generated key, so the database
    	// assigns it. createddate, state and jobcomment are written only at creation.
    	this.insertJob = new SimpleJdbcInsert(ds).withTableName(JOBS).usingColumns("virtualhost", "createddate", "state","jobcomment").usingGeneratedKeyColumns("id");
    	// The update never changes virtualhost, createddate or jobcomment. The seven declarations
    	// below must match the placeholder order.
    	this.update = new SqlUpdate(dataSource, "UPDATE " + JOBS + " SET state=?,starteddate=?, stoppeddate=?,finisheddate=?,report=?,numfailures=? WHERE id=?");
    	this.update.declareParameter(new SqlParameter("state", Types.VARCHAR));
    	this.update.declareParameter(new SqlParameter("starteddate", Types.TIMESTAMP));
    	this.update.declareParameter(new SqlParameter("stoppeddate", Types.TIMESTAMP));
    	this.update.declareParameter(new SqlParameter("finisheddate", Types.TIMESTAMP));
    	this.update.declareParameter(new SqlParameter("report", Types.VARCHAR));
    	this.update.declareParameter(new SqlParameter("numfailures", Types.BIGINT));
    	this.update.declareParameter(new SqlParameter("id", Types.BIGINT));
    	this.update.compile();
    	this.jdbcTemplate = new JdbcTemplate(dataSource);
    }
	@Override
	public Job create(VirtualHost vh) {
		Map<String, Object> parameters = new HashMap<String, Object>(3);
		// A single Date instance is used both for the stored createddate and for the returned Job,
		// so the two agree.
		Date now = new Date();

		parameters.put("virtualhost", StringEscapeUtils.escapeHtml4(vh.getName()));
		parameters.put("state", Job.JobState.SCHEDULED.toString());
		parameters.put("createddate", now);
		parameters.put("jobcomment", StringEscapeUtils.escapeHtml4(vh.getComment()));
		
		// executeAndReturnKey returns the id the database generated for the new row.
		Number newId = this.insertJob.executeAndReturnKey(parameters);
		
		// The returned Job holds only the new id, the unescaped host name and the created date;
		// read(id) loads the other stored fields.
		return new Job(newId.longValue(), vh.getName(), now);
	}

	@Override
	public Job read(Long id) {
		Job job = null;
		try {
			// queryForObject throws when no row or more than one row matches; both cases are
			// logged here and end in null.
			job = jdbcTemplate.queryForObject("SELECT * FROM " + JOBS + " WHERE id=?", new Object[] {id }, rowMapper);
		} catch (DataAccessException e) {
			log.error("Error while reading the job information from the database with job id "+id+". Message : "+e.getMessage());
		}
		return job;
	}

	@Override
	public Collection<Job> listAll() {
		return this.jdbcTemplate.query("SELECT * FROM " + JOBS + " ORDER BY createddate DESC",this.rowMapper);
	}

	@Override
	public Job update(Job job) {
		// getState().toString() is called directly, so the job must have a state. The report is
		// escaped so that the row mapper's unescaping restores it.
		int i = this.update.update(job.getState().toString(),
				job.getStartedDate(), 
				job.getStoppedDate(),
				job.getFinishedDate(),
				StringEscapeUtils.escapeHtml4(job.getReport()),
				job.getNumFailures(),
				job.getId());
		// An update count of 0 means no row has this id, which the caller sees as null.
		if(i>0){
			return job;
		}else{
			return null;
		}
	}

	@Override
	public boolean delete(Job job) {
		return deleteById(job.getId());
	}
	@Override
	public Collection<Job> listAll(VirtualHost virtualHost) {
		return jdbcTemplate.query("SELECT * From "+JOBS+" WHERE virtualhost=? ORDER BY createddate DESC", new Object[] {StringEscapeUtils.escapeHtml4(virtualHost.getName())}, this.rowMapper);
	}

	@Override
	public Collection<Job> listAll(VirtualHost virtualHost, Job.JobState state) {
		// This listing is ordered by creation date ascending, oldest first, unlike the other
		// listings, which return newest first.
		return jdbcTemplate.query("SELECT * From "+JOBS+" WHERE virtualhost=? AND state=? ORDER BY createddate", new Object[] {StringEscapeUtils.escapeHtml4(virtualHost.getName()), state.toString()}, this.rowMapper);
	}

	@Override
	public Job create(Job job) {
		Map<String, Object> parameters = new HashMap<String, Object>(3);
		// Keeps the caller's created date instead of the current time, while the stored state is
		// always SCHEDULED, whatever state the given job has.
		Date now = job.getCreatedDate();

		parameters.put("virtualhost", StringEscapeUtils.escapeHtml4(job.getVirtualHost()));
		parameters.put("state", Job.JobState.SCHEDULED.toString());
		parameters.put("createddate", now);
		parameters.put("jobcomment", StringEscapeUtils.escapeHtml4(job.getJobComment()));
		Number newId = this.insertJob.executeAndReturnKey(parameters);
		
		return new Job(newId.longValue(), job.getVirtualHost(), now);
	}
	
	@Override
	public boolean deleteById(Long id) {
		
		// Only an exception makes this false, so an id with no row still counts as deleted.
		boolean isDeleted = true;
		try{
			this.jdbcTemplate.update("DELETE FROM "+JOBS+" WHERE id=?", new Object[] { id });
		}catch (DataAccessException exception) {
			log.error("Problem while deleting the job with id : " + id + ". Message : "+exception.getMessage());
			isDeleted = false;
		}
		return isDeleted;
	}
	
}
