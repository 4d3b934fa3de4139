/*
 * Serializable so a list of questions can be carried to the next screen. chooseItem starts empty
 * rather than null, so options can be appended to it directly.
 */
package com.sellalia.login;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 风险测评的一道题：题号、题目（"题号、题目"）与它的选项，随试卷交给 RiskCheckActivity。
 */
public class RiskCheckData implements Serializable {
    public int questNo;                                 //题号
    public String title;                                //题目
    public List<String> chooseItem = new ArrayList<>(); //选项
}
