// Stand-in for LitePal (org.litepal.crud.ClusterQuery): a query built by DataSupport.where.
package org.litepal.crud;

import java.util.List;

public class ClusterQuery {

    final String[] conditions;

    ClusterQuery(String[] conditions) {
        this.conditions = conditions;
    }

    /**
     * Rows of modelClass's table matching the where conditions, in insertion order
     */
    public <T> List<T> find(Class<T> modelClass) {
        return DataSupport.query(modelClass, conditions);
    }
}
