package newer.wechat.bean;

/**
 * 会员卡的自定义会员入口（custom_cell1），MemberCard 的字段类型
 */
public class CustomCell1 {
}
