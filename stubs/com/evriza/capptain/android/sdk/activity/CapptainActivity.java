/*
 * Stand-in for the Capptain analytics/push SDK (an outside library that is not available): the
 * activity base that the Capptain variants of the SDK screens extend. It is a plain Activity.
 */
package com.evriza.capptain.android.sdk.activity;

import android.app.Activity;

public abstract class CapptainActivity extends Activity
{
}
