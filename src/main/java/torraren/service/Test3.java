/*
 * Opens a connection from Database, runs one fixed insert into pageitem through a QueryRunner on
 * that connection, and prints the affected-row count.
 */
package torraren.service;

import com.artery.db.Database;

import java.sql.Connection;

import org.apache.commons.dbutils.QueryRunner;

public class Test3 {
	public static void main(String[] args) throws Exception {
		
			Database dbc = new Database();
			
			Connection conn = dbc.getConnection();
						
			
			String sql = "insert into pageitem values ('a',2,3)";
			
			QueryRunner queryRunner = new QueryRunner();
			
			int row = queryRunner.update(conn, sql);

			System.out.println(row);
			
			
		
		
	}
}
