/*
 * Single no-argument callback that FragmentPostExecuter runs once its checks pass.
 */
package com.lormevan.extended;

public interface FragmentAddedCallback {

    void check();
}
