/*
 * Holds a destination's id, name and type and, once populatePublishEventDetails has run, a
 * localized publish schedule and event state read from the publish event registered for that
 * destination. The constructor only stores the identity values, so the schedule and state getters
 * return null until that method is called. Every text value that may reach the page is turned from
 * null into an empty string and has single quotes replaced with the entity &#39;.
 */
package com.ralbevex.services.ui.beans;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.ralbevex.cs.ui.framework.LocalizedMessages;
import com.ralbevex.cs.ui.framework.UIException;
import com.ralbevex.services.exception.DataAccessException;
import com.ralbevex.ui.util.GenericUtil;
import com.zalralix.xcelerate.util.TimePatternInfo;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Wrapper bean used to display destination details and their publish event state.
 */
public final class UIDestinationBean {
	private ICS ics;
	private long id;
	private String name;
	private String type;
	private String publishEventState;
	private String publishSchedule;
	
	public UIDestinationBean(ICS ics, String name, String type, long id) {
		this.ics = ics;
		setId(id);
		setName(name);
		setType(type);
	}

	public void populatePublishEventDetails() throws UIException {
		// Reset the error state before querying the events.
		ics.ClearErrno();
		// Events are looked up by the name PublishEvent_ followed by the destination id, so
		// destination 42 is matched against PublishEvent_42.
		IList ilistEvents = ics.QueryEvents("PublishEvent_" + this.id, null, null, null);
		String eventState = null;
		String schedule = null;
		if (GenericUtil.isEmpty(ilistEvents)) {
			// No publish event exists for this destination.
			eventState = LocalizedMessages.noexistingpublishevent.getLocalizedValue(ics);
			schedule = LocalizedMessages.NoSchedule.getLocalizedValue(ics);
		} else {
			try {
				// The event's time column is rendered through TimePatternInfo, and an empty or
				// null result falls back to the localized no-schedule text.
				schedule = StringUtils.defaultIfEmpty(
					TimePatternInfo.getDetailTable(ics, GenericUtil.getValue(ilistEvents, "time")),
					LocalizedMessages.NoSchedule.getLocalizedValue(ics, null, true, false));
				// BooleanUtils.toBoolean treats values such as true, on or yes as enabled, and
				// anything else, including a missing value, as disabled.
				boolean eventEnabled = BooleanUtils.toBoolean(GenericUtil.getValue(ilistEvents, "enabled"));
				if (eventEnabled) {
					// The publish event for this destination is enabled.
					eventState = LocalizedMessages.publishEventScheduledForDestination.getLocalizedValue(ics);
				} else {
					// The publish event for this destination is disabled.
					eventState = LocalizedMessages.publisheventdisabled.getLocalizedValue(ics);
				}
			} catch (DataAccessException e) {
				// Lookup failures are passed on wrapped in a UIException, and because the throw
				// comes before the setters, both fields keep their earlier values.
				throw new UIException(e);
			}
		}
		this.setPublishSchedule(schedule);
		this.setPublishEventState(eventState);
	}

	public final long getId() {
		return id;
	}

	private final void setId(long id) {
		this.id = id;
	}

	public final String getName() {
		return name;
	}

	private final void setName(String name) {
		// Null becomes an empty string, and single quotes become &#39; so the name cannot end a
		// single-quoted string when it is rendered.
		this.name = StringUtils.defaultString(name).replace("'", "&#39;");
	}

	private void setType(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}

	private void setPublishSchedule(String publishSchedule) {
		this.publishSchedule = StringUtils.defaultString(publishSchedule).replace("'", "&#39;");
	}

	public String getPublishSchedule() {
		return publishSchedule;
	}

	private void setPublishEventState(String publishEventState) {
		this.publishEventState = StringUtils.defaultString(publishEventState).replace("'", "&#39;");
	}

	public String getPublishEventState() {
		return publishEventState;
	}
}
