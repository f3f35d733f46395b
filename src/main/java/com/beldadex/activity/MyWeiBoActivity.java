/*
 * Declares an activity that adds nothing to BaseActivity.
 */
package com.beldadex.activity;

public class MyWeiBoActivity extends BaseActivity{
}
