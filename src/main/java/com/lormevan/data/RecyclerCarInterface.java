/*
 * Empty marker interface implemented by both CarAdTO and CarAdWrapperTO.
 */
package com.lormevan.data;

public interface RecyclerCarInterface{}
