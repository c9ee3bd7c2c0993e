package pe.gob.sellarel.sunatid.msapibioext.annotation;

/**
 *
 * <p>
 * Anotación para indicar que no se debe escribir log
 * </p>
 */
public @interface NoLogging {}
