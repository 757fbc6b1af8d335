-- dallaRen：药监追溯数据导出（QuartzJob、Service）

-- 各种类（out/in/init）上次导出的截止时间按 prefix 'dallaRen_<种类>' 存于 alijkLastDownTime（见 galvoNor.sql），
-- 与 kyt.util.DMLUtil.getLastDownTime/saveLastDownTime、galvoNor 的 getLastModDate/writeBackLastModDate 同表

-- 存储过程 jlyy_yjzs 所读的数据（真实 ERP 中为出入库单据与库存）：
-- kind 为 out（出库）、in（入库）、init（期初库存），modifyTime 为该行最后修改时间；
-- uuid、fileName 记下最后一次把该行取走的批次和文件
create table jlyy_yjzs_data (
	id int identity(1,1) primary key,
	kind varchar(10) not null,
	modifyTime datetime not null,
	billno varchar(50) not null,
	billdate varchar(20),
	corpcode varchar(50),
	corpname nvarchar(200),
	goodscode varchar(50),
	goodsname nvarchar(200),
	spec nvarchar(100),
	producer nvarchar(200),
	batchno varchar(50),
	producedate varchar(20),
	validdate varchar(20),
	qty int,
	unit nvarchar(20),
	uuid varchar(50),
	fileName varchar(100)
);

-- 存储过程 jlyy_yjzs(种类, 起始时间, 截止时间, 文件名, 批次 uuid)，见 erp.JlyyYjzs
create alias jlyy_yjzs for 'erp.JlyyYjzs.jlyy_yjzs';
