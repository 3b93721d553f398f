// Stand-in for a base class of the Crashlytics SDK (no Crashlytics artifact is served by Maven
// Central), with only what the first commit's fragment B needs: a task body a() to override.
package com.crashlytics.android;

abstract class i {

    public abstract void a();
}
