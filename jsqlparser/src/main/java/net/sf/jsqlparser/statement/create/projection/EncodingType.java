package net.sf.jsqlparser.statement.create.projection;

/**
 * Column encodings of a projection, printed by name after ENCODING; AUTO is the default and is not
 * printed.
 */
public enum EncodingType {
    AUTO,
    BLOCK_DICT,
    BLOCKDICT_COMP,
    BZIP_COMP,
    COMMONDELTA_COMP,
    DELTARANGE_COMP,
    DELTAVAL,
    GCDDELTA,
    GZIP_COMP,
    RLE,
    ZSTD_COMP,
    ZSTD_FAST_COMP,
    ZSTD_HIGH_COMP
}
