package newer.wechat.bean;

/**
 * 会员卡的基本信息（base_info），MemberCard 的字段类型
 */
public class BaseInfo {
}
