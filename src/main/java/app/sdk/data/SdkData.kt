/*
 * Declares SdkData, a class with no members, built by SdkDataFactory.
 */
package app.sdk.data

class SdkData
