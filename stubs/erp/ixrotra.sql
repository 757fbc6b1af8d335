-- ixrotra：产品库数据交换（ruikanggoodsimpl）

-- 接口错误日志（common.addDBLog）
create table ixrotra_log (
	logtype varchar(20),
	ifname varchar(100),
	createtime varchar(20),
	remark nvarchar(2000)
);
-- standard_down 的目标临时表之一（表名由请求的 tmptbname 给出）：产品库查到的标准货品，gzid 为一次下载
create table tmp_standard_goods (
	gzid varchar(50),
	goodsid varchar(50),
	goodsname nvarchar(200),
	goodsspec nvarchar(100),
	manufacturer nvarchar(200),
	approvalno nvarchar(100),
	unit nvarchar(20),
	ismedicare int
);
-- standard_receive 的功能 result_goods_verify（产品库回传的货品审核结果）：先写入 tmp_result_goods_verify，
-- 再调用 p_result_goods_verify(gzid) 把这一批转入 result_goods_verify
create table tmp_result_goods_verify (
	gzid varchar(50),
	id int,
	goodsid varchar(50),
	goodscode varchar(50),
	goodsname nvarchar(200),
	goodsspec nvarchar(100),
	manufacturer nvarchar(200),
	approvalno nvarchar(100),
	standcode varchar(50),
	barcode varchar(50),
	unit nvarchar(20),
	ismedicare int
);
create table result_goods_verify as select * from tmp_result_goods_verify where 1 = 2;
create alias p_result_goods_verify for 'erp.Ixrotra.p_result_goods_verify';
