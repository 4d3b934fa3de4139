// Stand-in for Stetho (com.facebook.stetho.Stetho), the Chrome DevTools debug bridge. It is a
// debug tool only: initialize accepts the configuration the app builds and starts nothing.
package com.facebook.stetho;

import android.content.Context;

public class Stetho {

    private Stetho() {
    }

    public static InitializerBuilder newInitializerBuilder(Context context) {
        return new InitializerBuilder(context);
    }

    public static DumperPluginsProvider defaultDumperPluginsProvider(Context context) {
        return new DumperPluginsProvider() {
        };
    }

    /**
     * No debug server is started by the stand-in
     */
    public static void initialize(Initializer initializer) {
    }

    public static class Initializer {
        private Initializer() {
        }
    }

    public static class InitializerBuilder {
        private InitializerBuilder(Context context) {
        }

        public InitializerBuilder enableDumpapp(DumperPluginsProvider plugins) {
            return this;
        }

        public InitializerBuilder enableWebKitInspector(InspectorModulesProvider modules) {
            return this;
        }

        public Initializer build() {
            return new Initializer();
        }
    }
}
