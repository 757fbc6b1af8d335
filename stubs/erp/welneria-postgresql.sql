-- welneria：客户 ERP（Oracle）的替身，PostgreSQL 上的表和存储过程。
-- 查询过程 sm_ystrQuery（旧版同名过程 sp_ystrQuery）按 p_action 以 c_cursor 游标返回：发送类动作取标记为已变动（changed = 'Y'）的行，
-- 可分页（p_page、p_pagesize）；临时表名（tmp_X）及 billCheck、cfCheck 动作返回该批（p_gzid）暂存行中未通过检查的行，空游标即成功。
-- 执行过程 sm_ystrExec（旧版 sp_ystrExec）按 p_biaoshi：reset 类清除已发送行的变动标记；临时表名把该批通过检查的暂存行写入业务表。
-- 程序启动时（erp.ErpDatabase，db.url 为 jdbc:postgresql:）执行本脚本，先删去当前用户的旧表。

do $$
declare t record;
begin
	for t in select tablename from pg_tables where schemaname = current_schema() and tableowner = current_user loop
		execute format('drop table %I cascade', t.tablename);
	end loop;
end $$;

-- 业务表
create table goodsdoc (goodscode varchar(40) primary key, goodsname varchar(100), spec varchar(60), price numeric(12, 2), onshelf varchar(1), changed varchar(1) default 'N');
create table stock (orgid varchar(40), goodscode varchar(40), qty numeric(12, 2), price numeric(12, 2), changed varchar(1) default 'N', primary key (orgid, goodscode));
create table orgdoc (orgid varchar(40) primary key, orgname varchar(100), parentid varchar(40), isyd varchar(1) default 'N', address varchar(200), changed varchar(1) default 'N', ydchanged varchar(1) default 'N');
create table contactdoc (memberid varchar(40) primary key, name varchar(60), mobile varchar(20), orgid varchar(40), datatype varchar(2), lastmodifytime varchar(20), changed varchar(1) default 'N', tokerchanged varchar(1) default 'N');
create table ownerdoc (ownerid varchar(40) primary key, name varchar(60), licenseno varchar(40));
create table ordermt (crmbillcode varchar(40) primary key, memberid varchar(40), orgid varchar(40), amount numeric(12, 2), orderstatus varchar(20), opflag varchar(10), waybillno varchar(40), uploadmsg varchar(200) default '', changed varchar(1) default 'N');
create table orderdt (crmbillcode varchar(40), goodscode varchar(40), qty numeric(12, 2), price numeric(12, 2));
create table orderuser (crmbillcode varchar(40), name varchar(60), mobile varchar(20), address varchar(200));
create table retordermt (billno integer primary key, crmbillcode varchar(40), retcode varchar(40), reason varchar(200), changed varchar(1) default 'N');
drop sequence if exists retordermt_billno;
create sequence retordermt_billno start 9000;
create table retorderdt (billno integer, goodscode varchar(40), qty numeric(12, 2));
create table commission (billno serial primary key, memberid varchar(40), orgid varchar(40), amount numeric(12, 2), status varchar(10), changed varchar(1) default 'N');
create table crmlog (crmbillcode varchar(40), logtime varchar(20), content varchar(200), changed varchar(1) default 'N');
create table compound (billno varchar(40) primary key, name varchar(100), changed varchar(1) default 'N');
create table compounddt (billno varchar(40), goodscode varchar(40), qty numeric(12, 2));
create table recipe (billno varchar(40) primary key, crmbillcode varchar(40), memberid varchar(40), doctorid varchar(40), amount numeric(12, 2), status varchar(20), changed varchar(1) default 'N');
create table recipedt (billno varchar(40), goodscode varchar(40), qty numeric(12, 2), price numeric(12, 2));
create table doctor (doctorid varchar(40) primary key, name varchar(60), certno varchar(40), hospital varchar(100), authstatus varchar(20), changed varchar(1) default 'N', infochanged varchar(1) default 'N');
create table docschedule (docschid varchar(40) primary key, doctorid varchar(40), workdate varchar(10), changed varchar(1) default 'N');
create table docscheduledt (docschid varchar(40), period varchar(20), num integer);
create table toker (tokerid varchar(40) primary key, orgid varchar(40), name varchar(60), step varchar(40), changed varchar(1) default 'N');
create table workflow (wfid varchar(40) primary key, title varchar(100), starter varchar(60), source varchar(10), status varchar(20), changed varchar(1) default 'N', startchanged varchar(1) default 'N');
create table wfnode (wfid varchar(40), nodeid varchar(20), approver varchar(60), changed varchar(1) default 'N');
create table wfopinion (wfid varchar(40), nodeid varchar(20), approver varchar(60), result varchar(20), opinion varchar(200), changed varchar(1) default 'N');

-- 暂存表（商城、网店发来的 json 的键为列，gzid 为批号）
create table tmp_ordermt (gzid varchar(40), crmbillcode varchar(40), memberid varchar(40), orgid varchar(40), amount varchar(20));
create table tmp_orderdt (gzid varchar(40), billcode varchar(40), goodscode varchar(40), qty varchar(20), price varchar(20));
create table tmp_orderuser (gzid varchar(40), billcode varchar(40), name varchar(60), mobile varchar(20), address varchar(200));
create table tmp_presmt (gzid varchar(40), crmbillcode varchar(40), memberid varchar(40), doctorid varchar(40));
create table tmp_presdt (gzid varchar(40), crmbillcode varchar(40), goodscode varchar(40), qty varchar(20));
create table tmp_retnote (gzid varchar(40), crmbillcode varchar(40), retcode varchar(40), reason varchar(200));
create table tmp_apprresult (gzid varchar(40), wfid varchar(40), nodeid varchar(20), approver varchar(60), result varchar(20), opinion varchar(200));
create table tmp_presstate (gzid varchar(40), crmbillcode varchar(40), status varchar(20));
create table tmp_doctselfauth (gzid varchar(40), doctorid varchar(40), name varchar(60), certno varchar(40), hospital varchar(100));
create table tmp_gencheck (gzid varchar(40), wfid varchar(40), title varchar(100), starter varchar(60));
create table tmp_commissionrequest (gzid varchar(40), memberid varchar(40), amount varchar(20));
create table tmp_orderstatus (gzid varchar(40), crmbillcode varchar(40), orderstatus varchar(20));
create table tmp_contactdoc (gzid varchar(40), datatype varchar(2), memberid varchar(40), name varchar(60), mobile varchar(20), orgid varchar(40));
create table tmp_memberdoc (gzid varchar(40), memberid varchar(40), name varchar(60), mobile varchar(20), lastmodifytime varchar(20));
create table tmp_ownerdoc (gzid varchar(40), ownerid varchar(40), name varchar(60), licenseno varchar(40));
create table tmp_goodsdoc (gzid varchar(40), goodscode varchar(40), goodsname varchar(100), spec varchar(60));
create table tmp_errorder (gzid varchar(40), crmbillcode varchar(40), errmsg varchar(200));
create table tmp_deliverydoc (gzid varchar(40), crmbillcode varchar(40), waybillno varchar(40), carrier varchar(60));
create table tmp_shelfdoc (gzid varchar(40), goodscode varchar(40), onshelf varchar(1));

-- 订单（处方）的明细商品都在商品档案中
create or replace function ystr_lines_ok(p_gzid varchar, p_billcode varchar, p_pres boolean) returns boolean language sql as $$
	select not exists (select 1 from tmp_orderdt d where not p_pres and d.gzid = p_gzid and d.billcode = p_billcode
			and not exists (select 1 from goodsdoc g where g.goodscode = d.goodscode))
		and not exists (select 1 from tmp_presdt d where p_pres and d.gzid = p_gzid and d.crmbillcode = p_billcode
			and not exists (select 1 from goodsdoc g where g.goodscode = d.goodscode))
$$;

create or replace function ystr_query(p_action varchar, p_page integer, p_pagesize integer, p_billno varchar, p_billcode varchar,
		p_wfid varchar, p_docschid varchar, p_gzid varchar, p_whorgid varchar, p_memberid varchar, p_goodscode varchar) returns refcursor
		language plpgsql as $$
declare
	c refcursor;
	o integer := (coalesce(p_page, 1) - 1) * coalesce(p_pagesize, 0);
begin
	case lower(p_action)
	-- 订单发货状态及明细、异常订单
	when 'orderstatus' then open c for select crmbillcode, opflag, orderstatus, waybillno from ordermt where changed = 'Y' order by crmbillcode limit p_pagesize offset o;
	when 'orderstatusdetail' then open c for select goodscode, qty, price from orderdt where crmbillcode = p_billcode order by goodscode;
	when 'errorder' then open c for select crmbillcode, uploadmsg as errmsg from ordermt where uploadmsg <> '' order by crmbillcode;
	-- 退货回执
	when 'retorder' then open c for select billno, crmbillcode, retcode, reason from retordermt where changed = 'Y' order by billno;
	when 'retorderdt' then open c for select goodscode, qty from retorderdt where billno::varchar = p_billno order by goodscode;
	-- 提成
	when 'sendcomplete', 'completecms' then open c for select billno, memberid, amount, status from commission where changed = 'Y' order by billno limit p_pagesize offset o;
	when 'getcommission' then open c for select billno, amount, status from commission
		where memberid = p_memberid and (coalesce(p_whorgid, '') = '' or orgid = p_whorgid) order by billno;
	-- 流程
	when 'sendnodeperson' then open c for select wfid, nodeid, approver from wfnode where changed = 'Y' order by wfid, nodeid;
	when 'sendworkopinion' then open c for select wfid, nodeid, approver, result, opinion from wfopinion where changed = 'Y' order by wfid, nodeid;
	when 'sendstartflow' then open c for select wfid, title, starter from workflow where source = 'ERP' and startchanged = 'Y' order by wfid;
	when 'sendworkflow' then open c for select wfid, title, status from workflow where changed = 'Y' order by wfid;
	when 'sendworkflowdt' then open c for select nodeid, approver from wfnode where wfid = p_wfid order by nodeid;
	-- 临方制剂、处方
	when 'sendprescription' then open c for select billno, name from compound where changed = 'Y' order by billno;
	when 'sendprescriptiondt' then open c for select goodscode, qty from compounddt where billno = p_billno order by goodscode;
	when 'sendrecipe' then open c for select billno, crmbillcode, amount, status from recipe where changed = 'Y' order by billno;
	when 'sendrecipedt' then open c for select goodscode, qty, price from recipedt where billno = p_billno order by goodscode;
	-- 医生、排班、拓客
	when 'senddoctorstatus' then open c for select doctorid, authstatus from doctor where changed = 'Y' order by doctorid limit p_pagesize offset o;
	when 'senddoctorinfo' then open c for select doctorid, name, hospital from doctor where infochanged = 'Y' order by doctorid limit p_pagesize offset o;
	when 'senddocschedule' then open c for select docschid, doctorid, workdate from docschedule where changed = 'Y' order by docschid;
	when 'senddocscheduledt' then open c for select period, num from docscheduledt where docschid = p_docschid order by period;
	when 'tokerinfo' then open c for select tokerid, orgid, name, step from toker where changed = 'Y' order by tokerid limit p_pagesize offset o;
	-- 商品、库存、机构、药店、会员
	when 'adjustitemsrv' then open c for select goodscode, goodsname, spec from goodsdoc where changed = 'Y' order by goodscode limit p_pagesize offset o;
	when 'senditemstock' then open c for select orgid, goodscode, qty, price from stock where changed = 'Y' order by orgid, goodscode limit p_pagesize offset o;
	when 'itemstock' then open c for select orgid, goodscode, qty, price from stock where orgid = p_whorgid and goodscode = p_goodscode;
	when 'sendorginfo' then open c for select orgid, orgname, parentid from orgdoc where changed = 'Y' order by orgid limit p_pagesize offset o;
	when 'sendydorg' then open c for select orgid, orgname, address from orgdoc where isyd = 'Y' and ydchanged = 'Y' order by orgid limit p_pagesize offset o;
	when 'adjustmeminfo' then open c for select memberid, name, mobile, orgid from contactdoc where changed = 'Y' order by memberid limit p_pagesize offset o;
	when 'synctoker' then open c for select memberid, name, mobile from contactdoc where tokerchanged = 'Y' order by memberid limit p_pagesize offset o;
	when 'downloadmember' then open c for select coalesce(max(lastmodifytime), '') as lastmodifytime from contactdoc;
	-- 订单日志：一次取一个单号未上传的日志，取出即标为已上传
	when 'addcrmlog' then open c for select crmbillcode, logtime, content from crmlog
		where changed = 'Y' and crmbillcode = (select min(crmbillcode) from crmlog where changed = 'Y') order by logtime;
		update crmlog set changed = 'N' where changed = 'Y' and crmbillcode = (select min(crmbillcode) from crmlog where changed = 'Y');
	-- 暂存行的检查：返回未通过的行
	when 'billcheck' then open c for select crmbillcode, '订单商品不在商品档案中' as errmsg from tmp_ordermt where gzid = p_gzid and not ystr_lines_ok(gzid, crmbillcode, false);
	when 'cfcheck' then open c for select crmbillcode, '处方药品不在商品档案中' as errmsg from tmp_presmt where gzid = p_gzid and not ystr_lines_ok(gzid, crmbillcode, true);
	when 'tmp_retnote' then open c for select crmbillcode, '订单不存在' as errmsg from tmp_retnote t
		where gzid = p_gzid and not exists (select 1 from ordermt m where m.crmbillcode = t.crmbillcode);
	when 'tmp_orderstatus' then open c for select crmbillcode, '订单不存在' as errmsg from tmp_orderstatus t
		where gzid = p_gzid and not exists (select 1 from ordermt m where m.crmbillcode = t.crmbillcode);
	when 'tmp_errorder' then open c for select crmbillcode, '订单不存在' as errmsg from tmp_errorder t
		where gzid = p_gzid and not exists (select 1 from ordermt m where m.crmbillcode = t.crmbillcode);
	when 'tmp_deliverydoc' then open c for select crmbillcode, '订单不存在' as errmsg from tmp_deliverydoc t
		where gzid = p_gzid and not exists (select 1 from ordermt m where m.crmbillcode = t.crmbillcode);
	when 'tmp_presstate' then open c for select crmbillcode, '处方不存在' as errmsg from tmp_presstate t
		where gzid = p_gzid and not exists (select 1 from recipe r where r.crmbillcode = t.crmbillcode);
	when 'tmp_apprresult' then open c for select wfid, '流程不存在' as errmsg from tmp_apprresult t
		where gzid = p_gzid and not exists (select 1 from workflow w where w.wfid = t.wfid);
	when 'tmp_shelfdoc' then open c for select goodscode, '商品不存在' as errmsg from tmp_shelfdoc t
		where gzid = p_gzid and not exists (select 1 from goodsdoc g where g.goodscode = t.goodscode);
	when 'tmp_commissionrequest' then open c for select '会员不存在：' || memberid as errmsg from tmp_commissionrequest t
		where gzid = p_gzid and not exists (select 1 from contactdoc m where m.memberid = t.memberid);
	when 'tmp_doctselfauth' then open c for select doctorid, '缺少执业证号' as errmsg from tmp_doctselfauth where gzid = p_gzid and coalesce(certno, '') = '';
	when 'tmp_gencheck' then open c for select wfid, '缺少流程标题' as errmsg from tmp_gencheck where gzid = p_gzid and coalesce(title, '') = '';
	when 'tmp_contactdoc' then open c for select name, '缺少手机号' as errmsg from tmp_contactdoc where gzid = p_gzid and coalesce(mobile, '') = '';
	when 'tmp_memberdoc' then open c for select name, '缺少手机号' as errmsg from tmp_memberdoc where gzid = p_gzid and coalesce(mobile, '') = '';
	when 'tmp_ownerdoc' then open c for select ownerid, '缺少营业执照号' as errmsg from tmp_ownerdoc where gzid = p_gzid and coalesce(licenseno, '') = '';
	when 'tmp_goodsdoc' then open c for select goodscode, '缺少商品名称' as errmsg from tmp_goodsdoc where gzid = p_gzid and coalesce(goodsname, '') = '';
	end case;
	return c;
end $$;

create or replace procedure ystr_exec(p_gzid varchar, p_biaoshi varchar, p_billno varchar, p_billcode varchar, p_uploadmsg varchar, p_opflag varchar)
		language plpgsql as $$
begin
	case lower(p_biaoshi)
	-- 已发送：清除变动标记
	when 'resetorderstatus' then update ordermt set changed = 'N' where changed = 'Y';
	-- 部分订单被商城拒收：记下返回的信息，没有错误且状态未再变的订单清除标记
	when 'resetorderstatuspart' then update ordermt set uploadmsg = coalesce(p_uploadmsg, ''),
		changed = case when coalesce(p_uploadmsg, '') = '' then 'N' else changed end where crmbillcode = p_billcode and opflag = p_opflag;
	when 'update_retorder' then update retordermt set changed = 'N' where billno::varchar = p_billno;
	when 'resetcompletechanged', 'resetcompletecms' then update commission set changed = 'N' where changed = 'Y';
	when 'resetnodepersonchanged' then update wfnode set changed = 'N' where changed = 'Y';
	when 'resetworkopinionchanged' then update wfopinion set changed = 'N' where changed = 'Y';
	when 'resetstartworkflowchanged' then update workflow set startchanged = 'N' where startchanged = 'Y';
	when 'resetworkflowchanged' then update workflow set changed = 'N' where changed = 'Y';
	when 'resetprescripchanged' then update compound set changed = 'N' where billno = p_billno;
	when 'resetrecipechanged' then update recipe set changed = 'N' where billno = p_billno;
	when 'resetdoctorstatuschanged' then update doctor set changed = 'N' where changed = 'Y';
	when 'resetdoctorinfochanged' then update doctor set infochanged = 'N' where infochanged = 'Y';
	when 'updatedocschedule' then update docschedule set changed = 'N' where docschid = p_billno;
	when 'resettokerinfochanged' then update toker set changed = 'N' where changed = 'Y';
	when 'resetitemstatuschanged' then update goodsdoc set changed = 'N' where changed = 'Y';
	when 'resetitemstockchanged' then update stock set changed = 'N' where changed = 'Y';
	when 'resetorginfochanged' then update orgdoc set changed = 'N' where changed = 'Y';
	when 'resetydstatuschanged' then update orgdoc set ydchanged = 'N' where ydchanged = 'Y';
	when 'resetcontactstatuschanged' then update contactdoc set changed = 'N' where changed = 'Y';
	when 'resetsynctokerchanged' then update contactdoc set tokerchanged = 'N' where tokerchanged = 'Y';
	-- 商城订单：明细商品都在档案中的订单连同明细、收货人写入订单表
	when 'tmp_ordermt' then
		insert into ordermt (crmbillcode, memberid, orgid, amount, orderstatus, opflag)
			select crmbillcode, memberid, orgid, nullif(amount, '')::numeric, '新订单', '0' from tmp_ordermt where gzid = p_gzid and ystr_lines_ok(gzid, crmbillcode, false);
		insert into orderdt select d.billcode, d.goodscode, nullif(d.qty, '')::numeric, nullif(d.price, '')::numeric
			from tmp_orderdt d join tmp_ordermt m on m.gzid = d.gzid and m.crmbillcode = d.billcode where d.gzid = p_gzid and ystr_lines_ok(m.gzid, m.crmbillcode, false);
		insert into orderuser select u.billcode, u.name, u.mobile, u.address
			from tmp_orderuser u join tmp_ordermt m on m.gzid = u.gzid and m.crmbillcode = u.billcode where u.gzid = p_gzid and ystr_lines_ok(m.gzid, m.crmbillcode, false);
	-- 商城处方：按商品档案的价格计价，待回传处方金额；收货人写入订单收货人表
	when 'tmp_presmt' then
		insert into orderuser select u.billcode, u.name, u.mobile, u.address
			from tmp_orderuser u join tmp_presmt m on m.gzid = u.gzid and m.crmbillcode = u.billcode where u.gzid = p_gzid and ystr_lines_ok(m.gzid, m.crmbillcode, true);
		insert into recipedt select 'CF' || d.crmbillcode, d.goodscode, nullif(d.qty, '')::numeric, g.price
			from tmp_presdt d join tmp_presmt m on m.gzid = d.gzid and m.crmbillcode = d.crmbillcode join goodsdoc g on g.goodscode = d.goodscode
			where d.gzid = p_gzid and ystr_lines_ok(m.gzid, m.crmbillcode, true);
		insert into recipe (billno, crmbillcode, memberid, doctorid, amount, status, changed)
			select 'CF' || crmbillcode, crmbillcode, memberid, doctorid, (select sum(qty * price) from recipedt r where r.billno = 'CF' || m.crmbillcode), '待结算', 'Y'
			from tmp_presmt m where gzid = p_gzid and ystr_lines_ok(gzid, crmbillcode, true);
	when 'tmp_retnote' then insert into retordermt (billno, crmbillcode, retcode, reason)
		select nextval('retordermt_billno'), crmbillcode, retcode, reason from tmp_retnote t where gzid = p_gzid and exists (select 1 from ordermt m where m.crmbillcode = t.crmbillcode);
	when 'tmp_orderstatus' then update ordermt m set orderstatus = t.orderstatus from tmp_orderstatus t where t.gzid = p_gzid and t.crmbillcode = m.crmbillcode;
	when 'tmp_errorder' then update ordermt m set uploadmsg = t.errmsg from tmp_errorder t where t.gzid = p_gzid and t.crmbillcode = m.crmbillcode;
	when 'tmp_deliverydoc' then update ordermt m set waybillno = t.waybillno from tmp_deliverydoc t where t.gzid = p_gzid and t.crmbillcode = m.crmbillcode;
	when 'tmp_presstate' then update recipe r set status = t.status from tmp_presstate t where t.gzid = p_gzid and t.crmbillcode = r.crmbillcode;
	-- 审批结果记为待回传的审批意见
	when 'tmp_apprresult' then insert into wfopinion (wfid, nodeid, approver, result, opinion, changed)
		select wfid, nodeid, approver, result, opinion, 'Y' from tmp_apprresult t where gzid = p_gzid and exists (select 1 from workflow w where w.wfid = t.wfid);
	when 'tmp_gencheck' then insert into workflow (wfid, title, starter, source, status)
		select wfid, title, starter, '商城', '审批中' from tmp_gencheck where gzid = p_gzid and coalesce(title, '') <> '';
	when 'tmp_commissionrequest' then insert into commission (memberid, orgid, amount, status)
		select t.memberid, m.orgid, nullif(t.amount, '')::numeric, '申请' from tmp_commissionrequest t join contactdoc m on m.memberid = t.memberid where gzid = p_gzid;
	when 'tmp_doctselfauth' then insert into doctor (doctorid, name, certno, hospital, authstatus)
		select doctorid, name, certno, hospital, '待审核' from tmp_doctselfauth where gzid = p_gzid and coalesce(certno, '') <> ''
		on conflict (doctorid) do update set name = excluded.name, certno = excluded.certno, hospital = excluded.hospital, authstatus = excluded.authstatus;
	when 'tmp_contactdoc' then insert into contactdoc (memberid, name, mobile, orgid, datatype)
		select memberid, name, mobile, orgid, datatype from tmp_contactdoc where gzid = p_gzid and coalesce(mobile, '') <> ''
		on conflict (memberid) do update set name = excluded.name, mobile = excluded.mobile, orgid = excluded.orgid, datatype = excluded.datatype;
	when 'tmp_memberdoc' then insert into contactdoc (memberid, name, mobile, lastmodifytime)
		select memberid, name, mobile, lastmodifytime from tmp_memberdoc where gzid = p_gzid and coalesce(mobile, '') <> ''
		on conflict (memberid) do update set name = excluded.name, mobile = excluded.mobile, lastmodifytime = excluded.lastmodifytime;
	when 'tmp_ownerdoc' then insert into ownerdoc select ownerid, name, licenseno from tmp_ownerdoc where gzid = p_gzid and coalesce(licenseno, '') <> ''
		on conflict (ownerid) do update set name = excluded.name, licenseno = excluded.licenseno;
	when 'tmp_goodsdoc' then insert into goodsdoc (goodscode, goodsname, spec) select goodscode, goodsname, spec from tmp_goodsdoc where gzid = p_gzid and coalesce(goodsname, '') <> ''
		on conflict (goodscode) do update set goodsname = excluded.goodsname, spec = excluded.spec;
	when 'tmp_shelfdoc' then update goodsdoc g set onshelf = t.onshelf from tmp_shelfdoc t where t.gzid = p_gzid and t.goodscode = g.goodscode;
	end case;
end $$;

-- 商城接口（新版）的过程
create or replace procedure sm_ystrQuery(p_action varchar default null, p_page integer default null, p_pagesize integer default null,
		p_billno varchar default null, p_billcode varchar default null, p_wfid varchar default null, p_docschid varchar default null,
		p_gzid varchar default null, p_whorgid varchar default null, p_memberid varchar default null, p_goodscode varchar default null,
		c_cursor inout refcursor default null) language plpgsql as $$
begin
	c_cursor := ystr_query(p_action, p_page, p_pagesize, p_billno, p_billcode, p_wfid, p_docschid, p_gzid, p_whorgid, p_memberid, p_goodscode);
end $$;

create or replace procedure sm_ystrExec(p_gzid varchar default null, p_biaoshi varchar default null, p_billno varchar default null,
		p_billcode varchar default null, p_uploadMsg varchar default null, p_opflag varchar default null) language plpgsql as $$
begin
	call ystr_exec(p_gzid, p_biaoshi, p_billno, p_billcode, p_uploadmsg, p_opflag);
end $$;

-- 网店接口（旧版）的过程：同一个 ERP，p_billno 为单据号（整数）
create or replace procedure sp_ystrQuery(p_action varchar default null, p_page integer default null, p_pagesize integer default null,
		p_billno varchar default null, p_billcode varchar default null, p_wfid varchar default null, p_docschid varchar default null,
		p_gzid varchar default null, p_whorgid varchar default null, p_memberid varchar default null, p_goodscode varchar default null,
		c_cursor inout refcursor default null) language plpgsql as $$
begin
	c_cursor := ystr_query(p_action, p_page, p_pagesize, p_billno, p_billcode, p_wfid, p_docschid, p_gzid, p_whorgid, p_memberid, p_goodscode);
end $$;

create or replace procedure sp_ystrExec(p_gzid varchar default null, p_biaoshi varchar default null, p_billno integer default null,
		p_billcode varchar default null, p_uploadMsg varchar default null, p_opflag varchar default null) language plpgsql as $$
begin
	call ystr_exec(p_gzid, p_biaoshi, p_billno::varchar, p_billcode, p_uploadmsg, p_opflag);
end $$;
