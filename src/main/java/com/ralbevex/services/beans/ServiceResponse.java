/*
 * Carries the outcome of a service call as a severity string, a numeric status code and a mutable
 * list of messages. The constructors chain down to the String form, so every new response starts
 * with SUCCESS status and an upper-cased severity, INFO by default. The nested Status enum maps
 * named outcomes to integer codes, and toEnum turns a stored code back into a constant.
 */
package com.ralbevex.services.beans;

import java.util.ArrayList;
import java.util.List;

import oracle.javatools.annotations.Exported;

@Exported public class ServiceResponse extends BaseBean {

    private static final long serialVersionUID = -2939414071889278460L;

    /**
     * Collection of messages of the response.
     */
    private final List<String> messages = new ArrayList<String>();

    /**
     * Possible values for severity of the response
     */
    @Exported public static enum Severity {
        INFO, WARNING, ERROR
    }

    /**
     * Possible values for status of the response
     */
    @Exported public static enum Status {

        SUCCESS(0), 
        REFERENCED(-2),
        ERROR(-1);

        private Integer status;

        private void setStatus(Integer status) {
            this.status = status;
        }

        public Integer status() {
            return status;
        }

        Status(Integer status) {
            setStatus(status);
        }

        /**
         * Get enum for the specified status code
         * @param code the status code
         * @return Status for the code, ERROR if none matches
         */
        public static Status toEnum(int code) {
            // Starting from ERROR makes any code that no constant owns fall back to it. For
            // example, toEnum(-2) gives REFERENCED, but toEnum(7) gives ERROR.
            Status t = ERROR;
            for (Status val : Status.values()) {
                // The Integer from status() is unboxed for comparison with the int code, so values
                // compare by number, not by reference.
                if (val.status() == code) {
                    t = val;
                    break;
                }
            }
            return t;
        }
    }

    /**
     * Severity of the response
     */
    private String severity;

    /**
     * Status of the response
     */
    private Integer status;

    /**
     * Initialize an empty response with default severity of INFO.
     */
    public ServiceResponse() {
        this(Severity.INFO);
    }

    /**
     * Initialize an empty response with the given severity.
     */
    public ServiceResponse(Severity severity) {
        this(severity.toString());
    }

    /**
     * Initialize an empty response with the given severity and status SUCCESS.
     */
    public ServiceResponse(String severity) {
        setSeverity(severity);
        setStatus(Status.SUCCESS);

    }

    /**
     * Service messages.
     * 
     * @return List<String>
     */
    public List<String> getMessages() {
        // Returns the live list itself, so callers add messages by mutating it; the field is final
        // and is never replaced.
        return messages;
    }

    public void setSeverity(String severity) {
        // Severity is stored upper-cased, so setSeverity("info") and Severity.INFO both yield
        // INFO; a null argument throws NullPointerException here.
        this.severity = severity.toUpperCase();
    }

    /**
     * Sets the severity of the response
     */
    public void setSeverity(Severity severity) {
        setSeverity(severity.toString());
    }

    /**
     * Severity.
     * 
     * @return String
     */
    public String severity() {
        return severity;
    }

    /**
     * Status.
     * 
     * @return Integer
     */
    public Integer status() {
        return status;
    }

    /**
     * Accepts any code, including ones no Status constant owns; such codes read back as ERROR
     * through toEnum.
     */
    public void setStatus(Integer status) {
        this.status = status;
    }

    public void setStatus(Status status) {
        this.status = status.status();
    }

}
