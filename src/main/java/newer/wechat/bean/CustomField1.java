package newer.wechat.bean;

/**
 * 会员卡的自定义会员信息类目（custom_field1），MemberCard 的字段类型
 */
public class CustomField1 {
}
