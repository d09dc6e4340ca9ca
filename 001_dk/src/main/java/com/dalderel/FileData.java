/*
 * Holds one packed file's catalogue entry: its byte length, its absolute offset, and its bytes
 * once they are loaded.
 */
package com.dalderel;

public class FileData
{
    public	byte[]			m_Data;
    public	int				m_nLength;
    public	int				m_nOffset;

    public FileData(int nLength, int nOffset)
    {
        m_nLength	=	nLength;
        m_nOffset	=	nOffset;
        m_Data		=	null;
    }
}
