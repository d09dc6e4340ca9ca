/*
 * Serves resources by name: first as ordinary class resources, otherwise from a packed archive
 * split across numbered resources "/r.0", "/r.1" and so on, each one fixed-size block. The first
 * call to getResourceAsStream creates the one shared instance and reads the catalogue, which maps
 * each "/"-prefixed name to a FileData holding its length and its absolute offset in the joined
 * blocks. get finds a file's first block, copies its bytes across as many blocks as needed, caches
 * them in the FileData, and returns a new ByteArrayInputStream over the cached bytes on each call.
 */
package com.dalderel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

public class ResourceBlock
{
    /**
     * Created by the first getResourceAsStream call; get reads the catalogue through it, so it
     * must exist before get runs.
     */
    private static	ResourceBlock	m_Instance		=	null;
    /**
     * Maps "/" plus the catalogue name to a FileData; a repeated name replaces the earlier entry.
     */
    private			Hashtable		m_FileCache		=	new Hashtable();
    /**
     * Bytes per numbered block resource, read from the first header int.
     */
    private			int				m_nBlockSize;
    /**
     * Catalogue bytes that follow the 12-byte header; also added to every file offset.
     */
    private			int				m_nCatalogueLength;

    public ResourceBlock()
    {
    }

    public static InputStream getResourceAsStream( String strResource)
    {
        if (m_Instance == null)
        {
            m_Instance		=	new ResourceBlock();
            m_Instance.loadCatalogue();
        }

        // A plain class resource with the same name takes precedence over the packed copy.
        InputStream inRes	= m_Instance.getClass().getResourceAsStream( strResource);

        if (inRes != null)
        {
            return inRes;
        }
        else
        {
            return m_Instance.get( strResource);
        }
    }

    public void loadCatalogue()
    {
        try
        {
            // The header of r.0 is three ints (12 bytes): block size, catalogue length and file
            // count. Any exception ends loading silently and keeps only the entries read so far.
            DataInputStream dataInputStream	=	new DataInputStream( this.getClass().getResourceAsStream("/r.0"));

            m_nBlockSize					=	dataInputStream.readInt();
            m_nCatalogueLength				=	dataInputStream.readInt();

            int	nNumFiles					=	dataInputStream.readInt();
            ByteArrayOutputStream bos		=	new ByteArrayOutputStream( m_nCatalogueLength );
            byte[] cBufferData				=	new byte[ m_nBlockSize ];

            int nIndex						=	0;
            int	nOffset						=	0;
            // The first block holds only block size minus the 12 header bytes of catalogue.
            // Example with block size 1024 and catalogue length 2000: r.0 gives 1012 bytes, then
            // the read from r.1 is cut to 988 bytes, and the loop ends at 2000.
            int	nLength						=	m_nBlockSize - 12;

            do
            {
                //	Check for final read
                if (nOffset + nLength > m_nCatalogueLength)
                {
                    if (0 == nIndex)
                        nLength		=	m_nCatalogueLength;
                    else
                        nLength		=	m_nCatalogueLength - nOffset;
                }

                int nRead		=	dataInputStream.read( cBufferData, 0, nLength);

                // If a block ends early, loading stops with an empty catalogue.
                if (-1 == nRead)
                    return;

                nOffset			+=	nRead;
                bos.write( cBufferData, 0, nRead);

                try
                {
                    dataInputStream.close();
                }
                catch (Exception e)
                {
                }

                //	Later blocks are read whole
                nLength		=	m_nBlockSize;

                //	Open next resource
                nIndex++;
                // The next block is opened even after the last catalogue read; it is closed after
                // the loop.
                dataInputStream	=	new DataInputStream( getClass().getResourceAsStream("/r." + nIndex));
            }
            while (nOffset < m_nCatalogueLength);

            try
            {
                dataInputStream.close();
            }
            catch (Exception e)
            {
            }

            // Each entry is a modified-UTF name followed by a length int and an offset int.
            dataInputStream								=	new DataInputStream(new ByteArrayInputStream( bos.toByteArray()));

            for( int i = 0; i < nNumFiles; i++ )
            {
                String	strFilename					=	"/" + dataInputStream.readUTF();
                int nFileLength						=	dataInputStream.readInt();
                int	nFileOffset						=	dataInputStream.readInt();
                // The stored offset counts from the start of r.0, so it skips the header and the
                // catalogue: offset 500 with a 2000-byte catalogue becomes 2512.
                m_FileCache.put( strFilename, new FileData( nFileLength, nFileOffset + m_nCatalogueLength + 12));
            }
        }
        catch (Exception e)
        {
        }
    }

    public InputStream get( final String strResource)
    {
        // Unknown names fall through to the null return.
        FileData fileData	=	(FileData) m_Instance.m_FileCache.get( strResource);

        if (null != fileData)
        {
            // Bytes are loaded only once; later calls reuse the cached array.
            if (null == fileData.m_Data)
            {
                fileData.m_Data						=	new byte[ fileData.m_nLength ];
                byte[] dataBuffer					=	new byte[ m_nBlockSize ];
                // Splits the absolute offset into a block number and a position inside that block:
                // 2512 with 1024-byte blocks gives block 2, position 464.
                int nBlockIndex						=	fileData.m_nOffset / m_nBlockSize;
                int nOffset							=	0;
                int	nOffsetUnpacked					=	fileData.m_nOffset - (m_nBlockSize * nBlockIndex);
                int nLength							=	m_nBlockSize;

                do
                {
                    InputStream inputStream			=	getClass().getResourceAsStream("/r." + nBlockIndex);
                    nBlockIndex++;
                    int	nRead						=	0;

                    try
                    {
                        nRead						=	inputStream.read( dataBuffer, 0, m_nBlockSize);
                        inputStream.close();
                    }
                    catch( Exception e)
                    {
                        // Clearing the cache on failure makes this call return null and makes the
                        // next call try the load again.
                        fileData.m_Data				=	null;
                        break;
                    }

                    if (-1 == nRead)
                    {
                        fileData.m_Data				=	null;
                        break;
                    }

                    // The copy is cut first to the bytes still needed, then to what is left in
                    // this block. For length 1000 starting at position 464: 560 bytes come from
                    // r.2, then 440 from the start of r.3.
                    if (nOffset + nLength > fileData.m_nLength)
                        nLength						=	fileData.m_nLength - nOffset;

                    if (nOffsetUnpacked + nLength > m_nBlockSize)
                        nLength						=	m_nBlockSize - nOffsetUnpacked;

                    System.arraycopy( dataBuffer, nOffsetUnpacked, fileData.m_Data, nOffset, nLength);
                    nOffset							+=	nLength;
                    // Every block after the first is copied from its start.
                    nOffsetUnpacked					=	0;
                    nLength							=	m_nBlockSize;
                }
                while (nOffset < fileData.m_nLength);
            }

            if (null != fileData.m_Data)
            {
                return new ByteArrayInputStream( fileData.m_Data );
            }
        }

        return null;
    }
}
