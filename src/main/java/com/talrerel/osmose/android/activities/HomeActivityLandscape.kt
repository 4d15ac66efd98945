package com.talrerel.osmose.android.activities

import app.drawer.HomeActivityBase

/**
 * No members here; all behaviour comes from HomeActivityBase (tablets).
 */
class HomeActivityLandscape : HomeActivityBase()
