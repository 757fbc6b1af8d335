package newer.wechat.bean;

/**
 * 会员卡的积分规则（bonus_rule），MemberCard 的字段类型
 */
public class BonusRule {
}
