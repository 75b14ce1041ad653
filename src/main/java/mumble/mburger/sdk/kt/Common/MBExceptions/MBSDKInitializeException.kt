/*
 * Unchecked exception that only passes its message to RuntimeException, so throwers need not
 * declare it.
 */
package mumble.mburger.sdk.kt.Common.MBExceptions

class MBSDKInitializeException(message: String) : RuntimeException(message) {
}
