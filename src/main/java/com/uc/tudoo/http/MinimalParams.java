/*
 * Adds nothing, so createPlain yields parameters that behave exactly like CommonParams.
 */
package com.uc.tudoo.http;

public class MinimalParams extends CommonParams {

}
