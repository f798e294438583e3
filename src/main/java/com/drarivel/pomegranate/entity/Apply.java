package com.drarivel.pomegranate.entity;

import java.util.Map;

/**
 * user                     string // 报名者id
 * race                     string // 赛事id
 * field                     dict  // 报名表参照赛事表
 * pay                     dict
 * <p>
 * group                     string // 赛事分组报名的组id
 * num                     string
 * rank                    string //比赛结果
 * score                   string //比赛成绩
 * status                  string //报名状态
 */
public class Apply extends BaseEntity {

    public String id;
    public Match match;
    public String user;
    public String race;
    /**
     * Values are untyped, so callers must cast what they read. pay is a raw map.
     */
    public Map<String, Object> field;
    public Map pay;
    public String group;
    public String num;
    public String rank;
    public String score;
    public String status;
}
