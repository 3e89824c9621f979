package com.huawei.hiai.asr.batchrecognize.db;

/**
 * Tables of batch_database.db. Rows are found by uri (batch_rec_spec) and by path (split_file);
 * deleting a batch_rec_spec row deletes its split_file rows (foreign keys are on, see
 * AsrDatabaseHelper.onOpen).
 */
public final class DataBaseConstants {
    private DataBaseConstants() {
    }

    /**
     * batch_rec_spec
     */
    public static final class BatchRecSpecTable {
        public static final String SQL_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS batch_rec_spec ("
            + "uri TEXT PRIMARY KEY NOT NULL, taskId TEXT, path TEXT, file_length INTEGER NOT NULL DEFAULT 0, "
            + "uploaded_size INTEGER NOT NULL DEFAULT 0, split_counts INTEGER NOT NULL DEFAULT 0, "
            + "create_time INTEGER NOT NULL DEFAULT 0, state INTEGER NOT NULL DEFAULT 0, session_id TEXT)";

        private BatchRecSpecTable() {
        }
    }

    /**
     * split_file
     */
    public static final class SplitFileTable {
        public static final String SQL_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS split_file ("
            + "path TEXT PRIMARY KEY NOT NULL, uri TEXT NOT NULL, chunkId INTEGER NOT NULL DEFAULT 0, "
            + "is_upload INTEGER NOT NULL DEFAULT 0, key TEXT, task_id TEXT, encrypt_path TEXT, e_tag TEXT, "
            + "FOREIGN KEY(uri) REFERENCES batch_rec_spec(uri) ON DELETE CASCADE)";

        private SplitFileTable() {
        }
    }
}
