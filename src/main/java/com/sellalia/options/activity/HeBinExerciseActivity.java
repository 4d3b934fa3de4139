/*
 * Reuses ExerciseActivity unchanged except for the title returned by title().
 */
package com.sellalia.options.activity;

/**
 * 合并行权：交易首页功能 11 打开，与行权同一页面（同一可行权持仓与行权申报）。
 */
public class HeBinExerciseActivity extends ExerciseActivity {

    @Override
    protected String title() {
        return "合并行权";
    }
}
