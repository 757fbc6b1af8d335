package newer.wechat.bean;

/**
 * 会员卡的高级信息（advanced_info），MemberCard 的字段类型
 */
public class AdvancedInfo {
}
