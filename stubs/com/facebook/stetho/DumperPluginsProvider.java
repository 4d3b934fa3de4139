// Stand-in for Stetho (com.facebook.stetho.DumperPluginsProvider), a debug tool that is not needed
// to run the app: supplies the plugins of the dumpapp command-line tool.
package com.facebook.stetho;

public interface DumperPluginsProvider {
}
