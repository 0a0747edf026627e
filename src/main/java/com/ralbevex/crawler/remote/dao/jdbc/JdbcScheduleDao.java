/*
 * Stores crawl Schedule entries (virtual host, cron expression and comment) in the FW_SC_SCHEDULE
 * table through Spring JDBC. setDataSource must run first, because it builds the insert, the
 * update and the shared JdbcTemplate. create(Schedule) works as a save: an id of 0 inserts a row
 * with a database-generated id, and any other id updates the existing row. Host and comment are
 * HTML-escaped when written and unescaped by the row mapper when read; the cron expression is kept
 * as given.
 */
package com.ralbevex.crawler.remote.dao.jdbc;

import com.ralbevex.crawler.remote.dao.ScheduleDao;
import com.ralbevex.crawler.remote.domain.Schedule;
import com.ralbevex.crawler.remote.domain.VirtualHost;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Collection;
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

@Repository("scheduleDao")
public class JdbcScheduleDao implements ScheduleDao {

	private DataSource dataSource;

	private SimpleJdbcInsert insertSchedule;

	private SqlUpdate update;

	private JdbcTemplate jdbcTemplate;

	private static final String SCHEDULE = "FW_SC_SCHEDULE";

	private final Log log = LogFactory.getLog("oracle.wcsites.sitecapture.remote.dao.jdbc.ScheduleDao");

	/**
	 * The cron expression is read as stored, while host and comment are unescaped, matching how
	 * create and update write them.
	 */
	private final RowMapper<Schedule> rowMapper = new RowMapper<Schedule>() {

		public Schedule mapRow(ResultSet rs, int rowNum) throws SQLException {
			long id = rs.getLong("id");
			String virtualHost = StringEscapeUtils.unescapeHtml4(rs.getString("virtualhost"));
			String cronExpression = rs.getString("cronexpression");
			String scheduleComment = StringEscapeUtils.unescapeHtml4(rs.getString("schedulecomment"));
			Schedule s = new Schedule();
			s.setId(id);
			s.setVirtualHost(virtualHost);
			s.setCronExpression(cronExpression);
			s.setComment(scheduleComment);
			return s;
		}
	};

	@Autowired
	public void setDataSource(DataSource ds) {
		this.dataSource = ds;
		// id is a generated key, so an insert leaves it to the database and the new value is read
		// back in create.
		this.insertSchedule = new SimpleJdbcInsert(ds).withTableName(SCHEDULE).usingColumns("virtualhost", "cronexpression", "schedulecomment").usingGeneratedKeyColumns("id");
		// The four declarations below must match the placeholder order: host, cron expression,
		// comment, then id.
		this.update = new SqlUpdate(dataSource, "UPDATE " + SCHEDULE + " SET virtualhost=?,cronexpression=?, schedulecomment=? WHERE id=?");
		this.update.declareParameter(new SqlParameter("virtualhost", Types.VARCHAR));
		this.update.declareParameter(new SqlParameter("cronexpression", Types.VARCHAR));
		this.update.declareParameter(new SqlParameter("schedulecomment", Types.VARCHAR));
		this.update.declareParameter(new SqlParameter("id", Types.BIGINT));
		this.update.compile();
		this.jdbcTemplate = new JdbcTemplate(dataSource);
	}

	/*
	 * (non-Javadoc)
	 * @see com.ralbevex.crawler.remote.dao.ScheduleDao#create(com.ralbevex.crawler.remote.domain.Schedule)
	 */
	@Override
	public Schedule create(Schedule s) {
		// Any non-zero id goes to update, which returns null when no row has that id and never
		// inserts one.
		if (!(s.getId() == 0)) return update(s);
		Map<String, Object> parameters = new HashMap<String, Object>(2);
		parameters.put("virtualhost", StringEscapeUtils.escapeHtml4(s.getVirtualHost()));
		parameters.put("cronexpression", s.getCronExpression());
		parameters.put("schedulecomment", StringEscapeUtils.escapeHtml4(s.getComment()));
		// The generated key is written back into the same Schedule object, so the caller's
		// instance receives its id.
		Number newId = this.insertSchedule.executeAndReturnKey(parameters);
		s.setId(newId.longValue());
		return s;
	}

	@Override
	public Schedule read(Long id) {

		Schedule schedule = null;
		try {
			schedule = jdbcTemplate.queryForObject("SELECT * FROM " + SCHEDULE + " WHERE id=?", new Object[] { id }, this.rowMapper);
		} catch (DataAccessException e) {
			log.error("Problem while fetching the data for schedule id : " + id + " from the data base " + e.getMessage());
		}
		return schedule;
	}

	@Override
	public Schedule update(Schedule obj) {
		// An update count of 0 means no row matched the id, and the method then returns null.
		int i = update.update(StringEscapeUtils.escapeHtml4(obj.getVirtualHost()), obj.getCronExpression(), StringEscapeUtils.escapeHtml4(obj.getComment()), obj.getId());
		return (i > 0) ? obj : null;
	}

	@Override
	public boolean delete(Schedule obj) {
		return deleteById(obj.getId());
	}

	@Override
	public boolean deleteById(Long id) {
		// Only an exception makes this false, so an id with no row still returns true.
		boolean isDeleted = true;
		try {
			this.jdbcTemplate.update("DELETE FROM " + SCHEDULE + " WHERE id=?", new Object[] { id });
		} catch (DataAccessException exception) {
			log.error("Problem while deleting the schedule with ID : " + id + ". Message : " + exception.getMessage());
			isDeleted = false;
		}
		return isDeleted;
	}

	/**
	 * Removes every schedule row; a failure is logged and swallowed, so the caller cannot tell
	 * that it failed.
	 */
	void deleteAll() {
		try {
			this.jdbcTemplate.update("DELETE FROM " + SCHEDULE);
		} catch (DataAccessException exception) {
			log.error("Problem while cleaning up table schedule : " + exception.getMessage());
		}
	}

	@Override
	public Collection<Schedule> readAll() {
		// Sorted by virtual host in descending order, with no ordering within the same host.
		return jdbcTemplate.query("SELECT * FROM " + SCHEDULE + " ORDER BY virtualhost DESC", this.rowMapper);
	}

	@Override
	public Collection<Schedule> readAll(VirtualHost vh) {
		// There is no ORDER BY, so the row order is whatever the database returns.
		return jdbcTemplate.query("SELECT * From " + SCHEDULE + " WHERE virtualhost=?", new Object[] { StringEscapeUtils.escapeHtml4(vh.getName()) }, this.rowMapper);
	}

	@Override
	public Schedule create(VirtualHost vh, String pattern) {
		// The Schedule is handed to create(Schedule), so whether it is inserted or updated depends
		// on the id that a new Schedule starts with.
		Schedule s = new Schedule();
		s.setVirtualHost(vh.getName());
		s.setCronExpression(pattern);
		s.setComment(vh.getComment());
		return create(s);
	}

}
