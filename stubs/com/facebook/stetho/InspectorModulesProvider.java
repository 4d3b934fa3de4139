// Stand-in for Stetho (com.facebook.stetho.InspectorModulesProvider), a debug tool that is not
// needed to run the app: supplies the Chrome DevTools inspector modules.
package com.facebook.stetho;

public interface InspectorModulesProvider {
}
