package org.linphone;

/**
 * What a caller-id query found about a caller (CallerInfoAsyncQuery.OnQueryCompleteListener).
 * CallCard looks callers up itself, so no query fills one.
 */
public class CallerInfo {
}
