package net.sf.jsqlparser.util.exception;

/**
 *
 * Error codes for data services translation errors.
 *
 */
public interface TranslationErrorCodes {

    /**
     * Error code for when a predefined function is called with an invalid number of parameters
     */
    String INVALID_PARAMETER_COUNT = "DAT-8999";

    /**
     * Error code for when a predefined function has some sort of invalid parameter Some cases in
     * which this might be returned are: Having no parameter (or multiple parameters) when there
     * should only be one Having some sort of non-parameter item where parameters should be, such as
     * a reserved keyword In some cases, being given any parameters at all
     */
    String INVALID_PARAMETER = "DAT-9000";
}
