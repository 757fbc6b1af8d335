/*
 * Declares a Java RMI remote interface for exchanging warehouse data: every operation takes one
 * String and returns one String. The interface does not fix the text format of either; the
 * implementing class decides it. Most operations come in pairs whose names differ only by an Sap
 * suffix. The trailing comments mostly label the plain form DMS and the suffixed form SAP.
 */
package bjsh;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Extending Remote lets RMI export an implementation behind a stub, which is why every method must
 * declare RemoteException: network or marshalling failures surface to the caller through it.
 */
public interface IWebService extends Remote {
	public String getAsnRstErp(String param) throws RemoteException; //入库结果查询接口DMS
	
	public String reqPubGoodsErp(String param) throws RemoteException;//WMS上行商品信息接口DMS
	
	/**
	 * The two GSP number queries, this one and getAsnGspCodeErp, are the only operations without
	 * an Sap counterpart.
	 */
	public String getPktGspCodeErp(String param) throws RemoteException;//出库GSP单号查询接口DMS
	
	public String getPktRstErp(String param) throws RemoteException;//出库结果查询接口DMS
	
	public String reqStockDataErpSap(String param) throws RemoteException;//WMS上行库存信息接口SAP
	
	public String reqScmAsnErp(String param) throws RemoteException;//ERP下行入库订单接口DMS
	
	public String getStockAdjustErpSap(String param) throws RemoteException;//下游调整库存通知接口WMS
	
	public String reqStopApplyErpSap(String param) throws RemoteException;//ERP下行批次状态变更接口SAP
	
	public String reqPubClientsErpSap(String param) throws RemoteException;//WMS上行客户信息接口SAP
	
	public String getStopRstErp(String param) throws RemoteException;//批次停用结果查询接口DMS
	
	public String reqScmAsnErpSap(String param) throws RemoteException;//ERP下行入库订单接口SAP
	
	public String reqScmPktErpSap(String param) throws RemoteException;//ERP下行出库订单接口SAP
	
	public String reqStockDataErp(String param) throws RemoteException;//WMS上行库存信息接口DMS
	
	public String getAsnGspCodeErp(String param) throws RemoteException;//入库GSP单号查询接口DMS
	
	public String reqPubClientsErp(String param) throws RemoteException;//WMS上行客户信息接口DMS
	
	public String getPktRstErpSap(String param) throws RemoteException;//下游出库结果查询接口WMS
	
	public String reqPubAddressErpSap(String param) throws RemoteException;//WMS上行地址信息接口SAP
	
	public String getStockAdjustErp(String param) throws RemoteException;//库存调整通知接口DMS
	
	public String reqPubAddressErp(String param) throws RemoteException;//WMS上行地址信息接口DMS
	
	public String getAsnRstErpSap(String param) throws RemoteException;//入库结果查询接口SAP
	
	public String getStopRstErpSap(String param) throws RemoteException;//批次状态回传接口SAP
	
	public String reqScmPktErp(String param) throws RemoteException;//ERP下行出库订单接口DMS
	
	public String reqPubGoodsErpSap(String param) throws RemoteException;//WMS上行商品信息接口SAP
	
	public String reqStopApplyErp(String param) throws RemoteException;//ERP下行批次状态变更接口DMS

	
}
