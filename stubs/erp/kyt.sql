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
