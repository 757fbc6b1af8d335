/*
 * Fills an XML template with rows from a database query and returns the filled tree, optionally
 * also writing it to a file. execute reads its settings from a JSON object. parseXML then calls
 * readXML, which finds the bill-list, bill, detail-list and detail nodes in the template and keeps
 * emptied copies of them. porcessData runs the query and clones those copies once per bill and
 * once per row, filling attributes and leaf elements whose names match column labels. back then
 * runs an optional update per bill number, and the connection is closed. Settings, template nodes
 * and the result set sit in instance fields shared by these methods, so each call to execute
 * overwrites what the previous call left.
 */
package test.main;

import com.artery.db.Database;

import java.io.File;
import java.io.FileOutputStream;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.Iterator;
import java.util.List;

import org.apache.axis.utils.StringUtils;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.QName;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 读取数据库表，将数据导出到XML文件中
 */
public class XMLExport {
    /**
     * 数据 sql
     */
    String sql;

    /**
     * 回落 sql，可有可无
     */
    String backsql;

    /**
     * 输入文件
     */
    String xmlfname;

    /**
     * 输出文件
     */

    String outfname;

    /**
     * 订单类型标识 0：单据包括主表；1：单据只有从表
     */
    int type;

    /**
     * XML 根节点
     */
    Element root;

    /**
     * xml 单据节点
     */
    Element masterElement;

    /**
     * xml 单据集合，多笔
     */
    Element mastersElement;

    /**
     * xml 商品节点
     */
    Element detailElement;

    /**
     * xml 商品集合
     */
    Element detailsElement;

    /**
     * 复制的 xml 单据节点
     */
    Element masterElementCopy;

    /**
     * 复制的 xml 单据集合，多笔
     */
    Element mastersElementCopy;

    /**
     * 复制的 xml 商品节点
     */
    Element detailElementCopy;

    /**
     * 复制的 xml 商品集合
     */
    Element detailsElementCopy;

    /**
     * 单据节点名字
     */
    String masterTag;

    /**
     * 单据集合节点名,可没有
     */
    String mastersTag;

    /**
     * 商品节点名字
     */
    String detailTag;

    /**
     * 商品集合节点名字
     */
    String detailsTag;

    /**
     * 数据结果集
     */
    ResultSet dataResultSet;

    /**
     * 数据字段信息
     */
    ResultSetMetaData dataMetaData;

    /**
     * Bill numbers bound to the :billnos placeholders of the query and, when backsql is set, to
     * the follow-up update; null when the key is absent.
     */
    JSONArray billnos;

    /**
     * Zero-based position of billnofield among the result columns, set by openData; porcessData
     * adds one for the one-based getString. If no label matches, it keeps its previous value,
     * which is 0 on a new instance.
     */
    int billnoidx;

    /**
     * Column label that identifies a bill, compared case-insensitively; consecutive rows with the
     * same value form one bill.
     */
    String billnofield;

    /**
     * Sets the node fields porcessData relies on: the real template nodes are located, copied, and
     * the copies are stripped of children that will be regenerated from data. Throws when the file
     * or a required tag is missing.
     */
    private void readXML() throws Exception {
        File xmlf = new File(xmlfname);
        if (!xmlf.exists()) {
            throw new Exception(xmlfname + "不存在，请检查！");
        }
        SAXReader reader = new SAXReader();
        Document doc = reader.read(xmlf);
        // The document is serialized and reparsed so its comments are gone before any copy is
        // made; otherwise createCopy would carry template comments into every generated bill and
        // detail.
        String xmldoc = doc.asXML();
        // 去掉注释
        xmldoc = xmldoc.replaceAll("(?s)<\\!\\-\\-.+?\\-\\->", "");

        doc = DocumentHelper.parseText(xmldoc);

        root = doc.getRootElement();

        // The bill list is searched from the root down, following only the first child at each
        // level. For example, with nesting root > a > list and mastersTag list, a is checked, then
        // its first child list matches. A match in a later sibling is not reached.
        if (!StringUtils.isEmpty(mastersTag)) {
            if (!root.getName().equals(mastersTag)) {
                List<Element> eles = root.elements();
                int count = eles.size();
                while (count > 0) {
                    Element e = eles.get(0);
                    String name = e.getName();
                    if (mastersTag.equals(name)) {
                        mastersElement = e;
                        break;
                    } else {
                        // 不是，就进入下一层，直到找到正确的层级
                        eles = eles.get(0).elements();
                        count = eles.size();
                    }
                }
            } else {
                mastersElement = root;
            }
        } else {
            mastersElement = null;
        }

        Element element = (mastersElement == null ? root : mastersElement);

        // The bill node is either the chosen container itself or a direct child of it named
        // masterTag; deeper nodes are not searched.
        if (element.getName().equals(masterTag)) {
            masterElement = element;
        } else {
            masterElement = element.element(masterTag);
            if (masterElement == null) {
                throw new Exception(masterTag + "指定错误！");
            }
        }

        // 没有单据集合时，从表集合只能在主表下，同 type 1
        if (mastersElement == null) {
            type = 1;
        }

        // In type 0 the detail list sits beside the bill inside the bill list; in type 1 it sits
        // inside the bill. In both cases element() takes the first child with that name.
        if (type == 0) {
            detailsElement = mastersElement.element(detailsTag);
        } else if (type == 1) {
            detailsElement = masterElement.element(detailsTag);
        }

        if (detailsElement == null) {
            throw new Exception(detailsTag + "指定错误！");
        }

        // Only the first detailTag child serves as the row template; any other sample details are
        // dropped when the copy of the list is emptied below.
        detailElement = detailsElement.element(detailTag);
        if (detailElement == null) {
            throw new Exception(detailTag + "指定错误！");
        }

        // The copies are taken before anything is removed, so they still have their attributes and
        // children; porcessData clones them again for every bill and row.
        detailElementCopy = detailElement.createCopy();
        detailsElementCopy = detailsElement.createCopy();
        masterElementCopy = masterElement.createCopy();
        if (mastersElement != null) {
            mastersElementCopy = mastersElement.createCopy();
        }

        // The detail-list copy keeps only its own attributes, because detail nodes are added per
        // row. Removing from the end keeps the remaining indexes valid.
        List<Element> detailsElements = detailsElementCopy.elements();
        for (int i = detailsElements.size() - 1; i >= 0; i--) {
            detailsElementCopy.remove(detailsElements.get(i));
        }

        if (mastersElementCopy != null) {
            Element tmpElm = mastersElementCopy.element(detailsTag);
            mastersElementCopy.remove(tmpElm);
        }

        // 从表集合在主表下时（type 1），主表副本去掉模板中的从表集合，由数据生成的从表集合补上
        if (type == 1) {
            masterElementCopy.remove(masterElementCopy.element(detailsTag));
        }

        // The bill-list copy is emptied of every child, including the sample bill, leaving a bare
        // container for the generated bills.
        if (!StringUtils.isEmpty(mastersTag) && mastersElementCopy != null) {
            for (int i = mastersElementCopy.elements().size() - 1; i >= 0; i--) {
                mastersElementCopy.remove((Element) mastersElementCopy.elements().get(i));
            }
        }

        // Root is reused as the output container, so its template children are taken off here
        // before porcessData adds generated nodes.
        List<Element> roots = root.elements();
        for (int i = 0; i < roots.size(); i++) {
            root.remove(roots.get(i));
        }
    }

    /**
     * 主运行程序
     * <p>
     * type:0:单据包括主表；1:单据只有从表
     *
     * @throws Exception
     */
    public Element execute(JSONObject jo) throws Exception {
        // Missing keys read as empty strings, billnos as null and type as 0; an empty mastersTag
        // later forces type 1 in readXML.
        sql = jo.optString("sql");
        xmlfname = jo.optString("xmlfname");
        outfname = jo.optString("outfname");
        masterTag = jo.optString("masterTag");
        mastersTag = jo.optString("mastersTag");
        detailTag = jo.optString("detailTag");
        detailsTag = jo.optString("detailsTag");
        billnos = jo.optJSONArray("billnos");
        billnofield = jo.optString("billnofield");
        backsql = jo.optString("backsql");
        type = jo.optInt("type");

        // 只取一次数据：写出的文件与返回的节点相同，回落 sql 只执行一次
        Element element = parseXML();

        // 保存数据（给了 outfname 时）
        if (!StringUtils.isEmpty(outfname)) {
            // Only the returned element is written, not a whole document.
            FileOutputStream fos = new FileOutputStream(outfname);
            XMLWriter writer = new XMLWriter(fos);
            writer.write(element);
            writer.close();
        }

        // 返回数据
        return element;

    }

    private Element parseXML() throws Exception {
        // readXML runs before the Database is created, so a bad template throws before any
        // connection work. The nested finally blocks run back whether or not processing succeeds,
        // and run close after back even when back throws.
        readXML();

        Database dbc = new Database();
        try {
            try {
                // 数据处理
                return porcessData(dbc);

            } finally {
                // 数据回落,执行后落
                back(dbc);
            }
        } finally {
            // 关闭数据连接
            dbc.close();
        }

    }

    /**
     * Runs backsql once per bill number, each time binding it at index 0, the index openData uses
     * for the first placeholder. Nothing runs when backsql is empty.
     */
    private void back(Database dbc) throws Exception {
        if (!StringUtils.isEmpty(backsql)) {
            dbc.prepareStatement(backsql);
            for (int i = 0; i < billnos.length(); i++) {
                dbc.setString(0, billnos.getString(i));
                dbc.executeUpdate();
            }
        }
    }

    /**
     * 打开数据
     *
     * @param dbc
     * @throws Exception
     */
    public void openData(Database dbc) throws Exception {
        // 处理billnos 为sql?的参数
        String billnosParams = parseSQLParams(dbc);
        // 替换 sql
        sql = sql.replaceAll(":billnos", billnosParams);

        // Example: billnos [A, B] turn "in (:billnos)" into "in (?,?)", bound at indexes 0 and 1.
        // With no billnos it becomes "in ('')" and nothing is bound.
        dbc.prepareStatement(sql);
        for (int i = 0; billnos != null && i < billnos.length(); i++) {
            dbc.setString(i, billnos.getString(i));
        }

        dataResultSet = dbc.executeQuery();
        dataMetaData = dataResultSet.getMetaData();

        // 获取字段索引
        for (int i = 0; i < dataMetaData.getColumnCount(); i++) {
            // Labels, not column names, are compared, so aliases such as "as ORDORDERID" count;
            // the first matching column wins.
            String fieldName = dataMetaData.getColumnLabel(i + 1);
            if (billnofield.toUpperCase().equals(fieldName.toUpperCase())) {
                billnoidx = i;
                break;
            }
        }
    }

    /**
     * 解析sql 参数
     *
     * @param dbc
     * @return
     */
    private String parseSQLParams(Database dbc) {
        // One placeholder per bill number, comma-separated; a null or empty list yields an empty
        // string literal so that an IN clause still parses.
        StringBuilder sb = new StringBuilder();
        if (billnos == null || billnos.length() <= 0) {
            sb.append("''");
        } else {
            for (int i = 0; i < billnos.length(); i++) {
                if (i == 0) {
                    sb.append("?");
                } else {
                    sb.append(",?");

                }
            }
        }
        return sb.toString();
    }

    /**
     * 数据处理
     *
     * @throws Exception
     */
    public Element porcessData(Database dbc) throws Exception {
        // Rows are grouped by bill number in arrival order, so the query must return each bill's
        // rows together; one bill's rows split by another bill come out as two bills.
        openData(dbc);
        String billno = "";
        String billnoold = "";
        Element melement = null;
        Element dselement = null;
        Element delement = null;
        while (dataResultSet.next()) {
            // 获取单据号
            billno = dataResultSet.getString(billnoidx + 1).trim();

            // A new bill number closes the previous bill. In type 1 its detail list goes inside
            // the bill. With a bill list, the bill is added to it, followed in type 0 by its
            // detail list as a sibling. Without a bill list, the bill goes under root unless the
            // bill node is the root. The empty billnoold check skips this for the first row.
            if (!billno.equals(billnoold)) {
                if (!StringUtils.isEmpty(billnoold)) {
                    if (type == 1) {
                        melement.add(dselement.createCopy());
                    }

                    if (mastersElementCopy != null) {
                        mastersElementCopy.add(melement.createCopy());
                        if (type == 0) {
                            mastersElementCopy.add(dselement.createCopy());
                        }
                    } else if (masterElement != root) {
                        root.add(melement.createCopy());
                    }
                }

                // 生成主表、从表集合空节点
                melement = masterElementCopy.createCopy();
                // The bill and detail-list nodes take their values from the first row of each bill
                // only.
                dselement = detailsElementCopy.createCopy();
                setElementValue(melement);

                // 处理从表数据
                setElementValue(dselement);
            }
            billnoold = billno;

            // 处理从表数据
            delement = detailElementCopy.createCopy();
            // Every row, including the first of a bill, adds one detail node; for example three
            // rows all carrying bill 00001 give one bill holding three details.
            setElementValue(delement);
            dselement.add(delement.createCopy());

        }
        // The loop never closes the last bill, so it is attached here; in type 1 without a bill
        // list it is added to root further down instead.
        if (!StringUtils.isEmpty(billnoold) && type == 1) {
            // 最后一张单据的从表集合放在它的主表下
            melement.add(dselement);
            if (mastersElementCopy != null) {
                mastersElementCopy.add(melement);
            }
        } else if (!StringUtils.isEmpty(billnoold) && (mastersElementCopy != null)) {
            mastersElementCopy.add(melement);
            mastersElementCopy.add(dselement);
        }

        // With a bill list, the list copy is returned alone when it was the template root;
        // otherwise it is wrapped in a new OBJECT element in root's namespace and hung under root.
        if (mastersElementCopy != null) {
            // 通过单据结果集获取的数据 ROOT 下增加一个 masters 节点
            if (mastersElement == root) {
                return mastersElementCopy;
            } else {
                Element object = DocumentHelper.createElement(QName.get("OBJECT", root.getNamespace()));
                object.add(mastersElementCopy);
                root.add(object);
                return root;
            }

        } else {
            // 通过从主单据结果集获取的数据
            if (masterElement == root) {
                // The bill is the root itself, so only the last bill is returned, or null when the
                // query gave no rows.
                return melement;
            } else {
                // melement is still null when no rows came back, and then root is returned without
                // a bill.
                if (melement != null) {
                    root.add(melement);
                }
                return root;
            }

        }
    }

    /**
     * 设置节点属性值
     *
     * @param elementCopy
     * @throws Exception
     */
    private void setElementValue(Element elementCopy) throws Exception {

        // 判断属性是否一致
        Iterator it = elementCopy.attributes().iterator();
        // Each attribute is compared with every column label, ignoring case. There is no break, so
        // a later column with the same label overrides an earlier one. A null value is passed on
        // as is, and any other value is trimmed.
        while (it.hasNext()) {
            Attribute attribute = (Attribute) it.next();
            String nodeName = attribute.getName();
            for (int i = 0; i < dataMetaData.getColumnCount(); i++) {
                String fieldName = dataMetaData.getColumnLabel(i + 1);
                if (nodeName.toUpperCase().equals(fieldName.toUpperCase())) {
                    attribute.setText(dataResultSet.getString(i + 1) == null ? dataResultSet.getString(i + 1)
                            : dataResultSet.getString(i + 1).trim());

                }
            }

        }

        // 读出已有的数据
        it = elementCopy.elements().iterator();
        // Children that have children of their own are descended into, and only leaf elements get
        // text; elements whose names match no column keep their template text.
        while (it.hasNext()) {
            Element em = (Element) it.next();
            if (em.elements().size() > 0) {
                setElementValue(em);
            } else {
                // 判断属性是否一致
                String nodeName = em.getName();
                for (int i = 0; i < dataMetaData.getColumnCount(); i++) {
                    String fieldName = dataMetaData.getColumnLabel(i + 1);
                    if (nodeName.toUpperCase().equals(fieldName.toUpperCase())) {
                        em.setText(dataResultSet.getString(i + 1) == null ? dataResultSet.getString(i + 1)
                                : dataResultSet.getString(i + 1).trim());
                    }
                }
            }

        }
    }

    /**
     * Sample run: the empty mastersTag forces type 1, and because the query gives every row the
     * same ORDORDERID, the three rows become one bill with three details. The result goes to
     * standard error; no outfname is set, so no file is written.
     */
    public static void main(String[] args) throws Exception {

        JSONObject jo = new JSONObject();

        jo.put("xmlfname", "D:\\d\\工作内容\\01未处理事务\\天津政府药品采购平台\\数据交换对接\\配送企业反馈\\配送企业反馈.xml");

        jo.put("sql", "select top 3 '00001' as ORDORDERID,goodsname as HOSPITALNAME from goodsdoc");

        jo.put("backsql", "");
        jo.put("masterTag", "PSFKBussModel");
        jo.put("mastersTag", "");
        jo.put("detailTag", "OrderDetail");
        jo.put("detailsTag", "OrderDetails");
        // An empty billnos list binds nothing; the sample query has no :billnos, so replaceAll
        // leaves it unchanged.
        jo.put("billnos", new JSONArray());
        jo.put("billnofield", "ORDORDERID");

        Element element = new XMLExport().execute(jo);
        if (element != null) {
            System.err.println(element.asXML());
        }
    }
}
