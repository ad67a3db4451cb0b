/*
 * Deprecated class with no fields, constructors or methods declared.
 */
package com.lormevan.connector;

@Deprecated
public class IconDownloadService {
}
