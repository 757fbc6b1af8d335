-- 微信各部分（veltadex、newer.wechat、wechat.wy、wxsf、dordanex、calsavio）与 dingding
-- 通用表名的表可能与其他部分共用：先建第一栏，其余各栏按需补上

-- 公众号与令牌：veltadex（token、expirse、lastmodify 毫秒，jsapiticket/lastmodify_js，apiticket/lastmodify_api），
-- newer.wechat 授权公众号（token、expires_in、lastmodifytime 毫秒、refresh_token、客户回调地址 url），
-- dingding（ghcode = 'dingding'，appid 为企业 id，appkey 为企业密钥，lastmodifytime 为秒）
create table if not exists wechatdoc (appid varchar(50));
alter table wechatdoc add column if not exists appkey varchar(100);
alter table wechatdoc add column if not exists ghcode varchar(50);
alter table wechatdoc add column if not exists entid varchar(20);
alter table wechatdoc add column if not exists url varchar(300);
alter table wechatdoc add column if not exists token varchar(600);
alter table wechatdoc add column if not exists expirse int;
alter table wechatdoc add column if not exists lastmodify varchar(20);
alter table wechatdoc add column if not exists jsapiticket varchar(300);
alter table wechatdoc add column if not exists lastmodify_js varchar(20);
alter table wechatdoc add column if not exists apiticket varchar(300);
alter table wechatdoc add column if not exists lastmodify_api varchar(20);
alter table wechatdoc add column if not exists expires_in int;
alter table wechatdoc add column if not exists lastmodifytime varchar(20);
alter table wechatdoc add column if not exists refresh_token varchar(300);

-- 第三方平台（newer.wechat、wxsf）：component_verify_ticket、component_access_token、预授权码、授权码
create table if not exists wechatthirddoc (appid varchar(50));
alter table wechatthirddoc add column if not exists ticket varchar(300);
alter table wechatthirddoc add column if not exists component_access_token varchar(600);
alter table wechatthirddoc add column if not exists expires_in int;
alter table wechatthirddoc add column if not exists lastmodify_token varchar(20);
alter table wechatthirddoc add column if not exists preauthcode varchar(300);
alter table wechatthirddoc add column if not exists authcode varchar(300);
alter table wechatthirddoc add column if not exists expires_in_authcode int;

-- 会员卡级别（miccardtype 为微信卡券 card_id）、会员卡、会员
create table if not exists cardlevdoc (entid varchar(20));
alter table cardlevdoc add column if not exists cardlevid varchar(20);
alter table cardlevdoc add column if not exists cardtypeid varchar(20);
alter table cardlevdoc add column if not exists cardlevname nvarchar(50);
alter table cardlevdoc add column if not exists miccardtype varchar(100);

create table if not exists carddoc (entid varchar(20));
alter table carddoc add column if not exists cardid int;
alter table carddoc add column if not exists cardtypeid varchar(20);
alter table carddoc add column if not exists cardlevid varchar(20);
alter table carddoc add column if not exists cardcode varchar(50);
alter table carddoc add column if not exists barcode varchar(50);
alter table carddoc add column if not exists contactid varchar(50);
alter table carddoc add column if not exists ispwd char(1);
alter table carddoc add column if not exists pwd varchar(50);
alter table carddoc add column if not exists fakrq date;
alter table carddoc add column if not exists sxrq date;
alter table carddoc add column if not exists point decimal(18,2);

create table if not exists contactdoc (contactid varchar(50));
alter table contactdoc add column if not exists entid varchar(20);
alter table contactdoc add column if not exists contactcode varchar(50);
alter table contactdoc add column if not exists contact nvarchar(50);
alter table contactdoc add column if not exists idcard varchar(30);
alter table contactdoc add column if not exists mobile varchar(30);
alter table contactdoc add column if not exists email varchar(100);
alter table contactdoc add column if not exists birthday varchar(20);

-- 微信用户与会员的绑定：oauthid 为 openid，rfid 为 contactid；veltadex.util.DMLUtil.saveOauthdoc 按这 6 栏的次序插入
create table if not exists oauthdoc (oauthid varchar(100));
alter table oauthdoc add column if not exists rfid varchar(50);
alter table oauthdoc add column if not exists oauthtype int;
alter table oauthdoc add column if not exists devicetype varchar(10);
alter table oauthdoc add column if not exists entid varchar(20);
alter table oauthdoc add column if not exists isstop char(1);

create table if not exists wxinfo (openid varchar(100));
alter table wxinfo add column if not exists contactid varchar(50);

-- calsavio 新会员卡的流水号（galvoNor.sql 建表）
create table if not exists specialCode (prefix varchar(10));
alter table specialCode add column if not exists recnum int;
insert into specialCode(prefix, recnum) values('VIP', 0);

-- dingding：审批流转的单据、审批结果、组织人员与部门
create table if not exists billprocess (billcode varchar(50));
alter table billprocess add column if not exists processinstanceid varchar(100);
alter table billprocess add column if not exists pro_staffid varchar(50);
alter table billprocess add column if not exists orders varchar(10);
alter table billprocess add column if not exists is_Last varchar(10);

create table if not exists processresult (result varchar(20));
alter table processresult add column if not exists pro_created datetime;
alter table processresult add column if not exists pro_staffid varchar(50);
alter table processresult add column if not exists remark nvarchar(200);
alter table processresult add column if not exists pro_type varchar(20);
alter table processresult add column if not exists pro_title nvarchar(200);
alter table processresult add column if not exists processInstanceId varchar(100);
alter table processresult add column if not exists finishtime datetime;
alter table processresult add column if not exists corpId varchar(50);
alter table processresult add column if not exists uuid varchar(50);

create table dd_userorg (
	dd_userid varchar(50),
	dd_username nvarchar(50),
	dd_mobile varchar(30),
	dd_openid varchar(100),
	dd_deptid varchar(50)
);
create table dd_deptinfo (
	dd_deptid varchar(50),
	dd_deptname nvarchar(100),
	dd_parentId varchar(50)
);

-- ERP 过程 dd_proc_results(审批实例id, 是否最后一级, 审批结果) 的替身记下每次调用
create table dd_proc_results_calls (
	processinstanceid varchar(100),
	is_last varchar(10),
	result varchar(20)
);
create alias if not exists dd_proc_results for 'erp.Dingding.dd_proc_results';
