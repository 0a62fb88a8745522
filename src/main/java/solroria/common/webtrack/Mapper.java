package solroria.common.webtrack;

class Mapper {

	/* A dotted IPv4 address as its 32-bit number, -1 for any token that is not one */
	static long getLongAddress(String token){
		if(token == null) return -1;
		String[] parts = token.split("\\.", -1);
		if(parts.length != 4) return -1;
		long address = 0;
		for(int i = 0; i < parts.length; i++){
			if(!parts[i].matches("[0-9]{1,3}")) return -1;
			int value = Integer.parseInt(parts[i]);
			if(value > 255) return -1;
			address = (address << 8) + value;
		}
		return address;
	}
}
