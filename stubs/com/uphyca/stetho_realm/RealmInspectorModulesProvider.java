// Stand-in for stetho-realm (com.uphyca.stetho_realm.RealmInspectorModulesProvider), the Stetho
// plugin that shows Realm files in Chrome DevTools. A debug tool only: it builds a provider that
// adds no modules.
package com.uphyca.stetho_realm;

import android.content.Context;

import com.facebook.stetho.InspectorModulesProvider;

public class RealmInspectorModulesProvider implements InspectorModulesProvider {

    private RealmInspectorModulesProvider() {
    }

    public static Builder builder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private Builder() {
        }

        public Builder withDeleteIfMigrationNeeded(boolean deleteIfMigrationNeeded) {
            return this;
        }

        public RealmInspectorModulesProvider build() {
            return new RealmInspectorModulesProvider();
        }
    }
}
