-- kyt：阿里健康码上放心“快易通”（kyt.service.KytService、kyt.util.DMLUtil），只含代码读写的列。
-- imeiDoc、specialCode、batchcode、goodsdoc、goodsattr、supplydoc、clientdoc、imeihis、imeiHisBak、alijkLastDownTime
-- 见 galvoNor.sql；alijk* 表的列名即平台应答中（去掉下划线后）的字段名，这里补上 kyt 另写入的列。

-- 往来单位（DMLUtil.saveEntInfo 把 ent_id、city_name、area_name、prov_name、partner_type 存为下列各列）
create table if not exists alijkEntInfo (entInfoSeqNo varchar(50));
alter table alijkEntInfo add column if not exists entSeqNo varchar(50);
alter table alijkEntInfo add column if not exists cityCode nvarchar(50);
alter table alijkEntInfo add column if not exists areaCode nvarchar(50);
alter table alijkEntInfo add column if not exists aprovCode nvarchar(50);
alter table alijkEntInfo add column if not exists entType varchar(10);

-- 药品目录（DMLUtil.saveDrugInfo 把 prod_code、prod_name、physic_type、physic_type_desc、mod_date 存为下列各列）
create table if not exists alijkDrugInfo (drugEntBaseInfoId varchar(50));
alter table alijkDrugInfo add column if not exists productCode varchar(50);
alter table alijkDrugInfo add column if not exists productName nvarchar(200);
alter table alijkDrugInfo add column if not exists drugType varchar(10);
alter table alijkDrugInfo add column if not exists drugTypeName nvarchar(50);
alter table alijkDrugInfo add column if not exists updateDate varchar(30);

-- 上传单据（DMLUtil.findUpBill）：验收入库单、复核单、WMS 收货单连着 ERP 库的采购入库单、销售出库单（同一订单的行 RfBillNo、RfBillSn）
alter table gspindt add column if not exists BillSn int;
alter table gspindt add column if not exists RfBillNo varchar(50);
alter table gspindt add column if not exists RfBillSn int;
alter table gspinmt add column if not exists supplyid varchar(50);
alter table clientdoc add column if not exists entid varchar(20);
create table if not exists WmsCompdt (EntId varchar(20));
alter table WmsCompdt add column if not exists BillNo varchar(50);
alter table WmsCompdt add column if not exists BillSn int;
alter table WmsCompdt add column if not exists RfBillNo varchar(50);
alter table WmsCompdt add column if not exists RfBillSn int;
create table if not exists wmsrecemt (EntId varchar(20));
alter table wmsrecemt add column if not exists BillNo varchar(50);
alter table wmsrecemt add column if not exists wmsrfid varchar(50);
create table if not exists wmsrecedt (EntId varchar(20));
alter table wmsrecedt add column if not exists BillNo varchar(50);
alter table wmsrecedt add column if not exists BillSn int;
alter table wmsrecedt add column if not exists RfBillNo varchar(50);
alter table wmsrecedt add column if not exists RfBillSn int;
alter table wmsrecedt add column if not exists rfruleid varchar(20);
-- ERP 库 tianyi 的采购入库单、销售出库单（语句写作 tianyi..PURINDT，替身 Database 去掉库名，见 stubs/README.md）
create table if not exists PURINMT (EntId varchar(20));
alter table PURINMT add column if not exists BillNo varchar(50);
alter table PURINMT add column if not exists BillCode varchar(50);
alter table PURINMT add column if not exists RuleId varchar(20);
alter table PURINMT add column if not exists suppliersid varchar(50);
alter table PURINMT add column if not exists dates varchar(20);
alter table PURINMT add column if not exists ontime varchar(20);
create table if not exists PURINDT (EntId varchar(20));
alter table PURINDT add column if not exists BillNo varchar(50);
alter table PURINDT add column if not exists BillSn int;
alter table PURINDT add column if not exists RfBillNo varchar(50);
alter table PURINDT add column if not exists RfBillSn int;
create table if not exists SALEOUTMT (EntId varchar(20));
alter table SALEOUTMT add column if not exists BillNo varchar(50);
alter table SALEOUTMT add column if not exists BillCode varchar(50);
alter table SALEOUTMT add column if not exists RuleId varchar(20);
alter table SALEOUTMT add column if not exists clientid varchar(50);
alter table SALEOUTMT add column if not exists dates varchar(20);
alter table SALEOUTMT add column if not exists ontime varchar(20);
create table if not exists SALEOUTDT (EntId varchar(20));
alter table SALEOUTDT add column if not exists BillNo varchar(50);
alter table SALEOUTDT add column if not exists BillSn int;
alter table SALEOUTDT add column if not exists RfBillNo varchar(50);
alter table SALEOUTDT add column if not exists RfBillSn int;

-- 往来单位档案（DMLUtil.saveSupCltId 按名称把平台往来单位的编码补到供应商、客户上）
create table if not exists businessdoc (businessid varchar(50));
alter table businessdoc add column if not exists businessname nvarchar(200);
